package com.priviza.android.form;

import android.view.View;

public interface OnFormDataChangedListener {

    /**
     * Listener that ignores every change, for callers that must pass one.
     */
    OnFormDataChangedListener SIMPLE = new OnFormDataChangedListener() {
        @Override
        public <T extends View & PieceOfFormViewGroup> void onDataChange(T view,
                                                                         FieldInput fieldInput) {
        }
    };

    /**
     * Called when the data in a given object has changed some how.
     *
     * @param view     The object whose data has changed.
     * @param newField The new field that should replace the given element's {@link FieldInput}
     */
    <T extends View & PieceOfFormViewGroup> void onDataChange(T view, FieldInput newField);

}
