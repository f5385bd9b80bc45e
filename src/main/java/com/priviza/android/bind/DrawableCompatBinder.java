/*
 * Binds an ImageView from the cursor column named after the ViewInfo. The text is treated as a
 * resource reference and loaded through AppCompatResources, so vector drawables also work on older
 * platforms.
 */
package com.priviza.android.bind;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.widget.ImageView;

import com.priviza.android.model.ViewInfo;
import com.priviza.android.parse.ParseUtil;

/**
 * View binder that supports VectorDrawables by binding resource IDs as strings.
 */
public class DrawableCompatBinder implements Binder<ImageView> {

    @Override
    public boolean onBind(ImageView view, ViewInfo viewInfo, Cursor cursor) {
        String data = cursor.getString(cursor.getColumnIndex(viewInfo.getName()));
        // Empty text or an unresolvable reference (id 0) leaves the current image unchanged.
        // Success is reported either way.
        if (!TextUtils.isEmpty(data)) {
            int id = ParseUtil.resolveResource(view.getContext(), data);
            if (id != 0) {
                Drawable drawable = AppCompatResources.getDrawable(view.getContext(), id);
                view.setImageDrawable(drawable);
            }
        }

        return true;
    }
}
