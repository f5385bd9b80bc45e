package com.priviza.android.version;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

class VersionDialogBuilder extends AlertDialog.Builder
{
    final VersionControlListener listener;
    final Context context;
    final Version version;

    public VersionDialogBuilder(Version version, Context context, VersionControlListener listener) {
        super(context);

        this.listener = listener;
        this.version = version;
        // Keeps the application context. The Application cast in the store button relies on this.
        this.context = context.getApplicationContext();
    }

    public VersionDialogBuilder setPositiveButton(CharSequence text) {
        return ((VersionDialogBuilder) super.setPositiveButton(text, (dialog, which) -> {
            VersionControl.launchPlayStore((Application) context, version.store_link, version.update_required);
            // Posted so the listener runs after the click handler has returned. An optional
            // update's dismiss listener (API 17) already tells it when the button closes the
            // dialog.
            new Handler().post(() -> {
                if (listener != null && !hasDismissListener()) {
                    listener.onVersionDialogDismiss(version);
                }
            });
        }));
    }

    public VersionDialogBuilder setNegativeButton(CharSequence text) {
        return ((VersionDialogBuilder) super.setNegativeButton(text, (dialog, which) -> {
            if (listener != null && !hasDismissListener()) {
                listener.onVersionDialogDismiss(version);
            }
        }));
    }

    private boolean hasDismissListener() {
        return !version.update_required && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * Fills the title, message and buttons from version each time create is called.
     */
    @Override
    public AlertDialog create()
    {
        setMessage(version.body);
        setTitle(version.title);
        setPositiveButton(version.confirm_button);

        // An optional update can be cancelled or declined, and both paths notify the listener
        // once. The dismiss listener needs API 17; before it, only the buttons notify.
        if (!version.update_required) {
            setCancelable(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                setOnDismissListener(dialog -> {
                    if (listener != null) {
                        listener.onVersionDialogDismiss(version);
                    }
                });
            }

            setNegativeButton(version.cancel_button);
        }
        else {
            // A required update has no cancel path; only the store button closes the dialog.
            setCancelable(false);
        }

        return super.create();
    }
}
