/*
 * Reads column 0 of the cursor, not a named column, and sets it formatted through
 * DateUtil.formatDirectoryDate. Null or empty values leave the text unchanged.
 */
package com.norverix.android.directory.binders;

import android.database.Cursor;
import android.widget.TextView;

import com.priviza.android.bind.Binder;
import com.priviza.android.model.ViewInfo;
import com.norverix.android.util.DateUtil;

public class HoursBinder implements Binder<TextView> {

    @Override
    public boolean onBind(final TextView view, final ViewInfo viewInfo, Cursor cursor) {
        String hours = cursor.getString(0);
        // matches("") is true only for the empty string, so this is an emptiness check.
        if (hours != null && !hours.matches("")) {
            view.setText(new DateUtil().formatDirectoryDate(hours));
        }
        return true;
    }

}
