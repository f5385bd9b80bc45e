/*
 * Sets the collapsing toolbar title from the cursor's "title" column, whatever field the view info
 * names, and returns false.
 */
package com.norverix.android.directory.binders;

import android.database.Cursor;
import android.support.design.widget.CollapsingToolbarLayout;

import com.priviza.android.bind.Binder;
import com.priviza.android.model.ViewInfo;

public class CollapsingToolbarBinder implements Binder<CollapsingToolbarLayout> {
    @Override
    public boolean onBind(CollapsingToolbarLayout view, ViewInfo info, Cursor cursor) {
        view.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        return false;
    }
}
