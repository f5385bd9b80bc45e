/*
 * Binds a TextView to column 0 of the cursor's current row, ignoring the ViewInfo, and always
 * reports success.
 */
package com.priviza.android.bind;

import android.database.Cursor;
import android.widget.TextView;

import com.priviza.android.model.ViewInfo;

public class SimpleTextBinder implements Binder<TextView> {
    @Override
    public boolean onBind(TextView view, ViewInfo viewInfo, Cursor cursor) {
        view.setText(cursor.getString(0));
        return true;
    }
}
