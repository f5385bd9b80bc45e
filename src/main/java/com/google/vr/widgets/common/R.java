package com.google.vr.widgets.common;

public final class R {
    private R() {}

    public static final class layout {
        private layout() {}

        public static final int ui_view_embed = 2131558525;
    }

    public static final class id {
        private id() {}

        public static final int control_layout = 2131361876;
        public static final int fullscreen_back_button = 2131361943;
        public static final int fullscreen_button = 2131361944;
        public static final int info_button = 2131361965;
        public static final int vr_mode_button = 2131362166;
        public static final int vrwidget_inner_view = 2131362167;
    }

    public static final class drawable {
        private drawable() {}

        public static final int quantum_ic_cardboard_white_24 = 2131230913;
        public static final int quantum_ic_close_white_24 = 2131230914;
        public static final int quantum_ic_fullscreen_white_24 = 2131230915;
        public static final int quantum_ic_info_white_24 = 2131230916;
    }

    public static final class dimen {
        private dimen() {}

        public static final int button_padding = 2131165265;
    }

    public static final class style {
        private style() {}

        public static final int ControlButton = 2131820745;
    }
}
