/*
 * Sets a view's background with whichever method the running API level provides; setBackground
 * exists only from API 16, so older levels use the deprecated call.
 */
package com.priviza.android.view;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

public class BackgroundHelper {

    public static void setBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            //noinspection deprecation
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }
}
