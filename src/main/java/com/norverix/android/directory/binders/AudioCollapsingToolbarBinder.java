/*
 * Sets the collapsing toolbar title to the fixed launch_audiotour string and returns false. Unlike
 * CollapsingToolbarBinder, it reads no cursor column.
 */
package com.norverix.android.directory.binders;

import android.database.Cursor;
import android.support.design.widget.CollapsingToolbarLayout;

import com.priviza.android.bind.Binder;
import com.priviza.android.model.ViewInfo;
import com.norverix.android.R;

public class AudioCollapsingToolbarBinder implements Binder<CollapsingToolbarLayout>{
    @Override
    public boolean onBind(CollapsingToolbarLayout view, ViewInfo info, Cursor cursor) {

        view.setTitle(view.getResources().getString(R.string.launch_audiotour));
        return false;
    }
}
