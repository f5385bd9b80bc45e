/*
 * Hides the view when the cursor column named by the ViewInfo is null, empty, or the literal empty
 * JSON array "[]", and shows it otherwise.
 */
package com.norverix.android.directory.binders;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;

import com.priviza.android.bind.Binder;
import com.priviza.android.model.ViewInfo;

public class HideLayoutBinder implements Binder<View> {

    public boolean onBind(final View view, final ViewInfo viewInfo, final Cursor cursor) {
        String attr = cursor.getString(cursor.getColumnIndex(viewInfo.getName()));
        if (TextUtils.isEmpty(attr) || attr.equals("[]")) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        return true;
    }


}
