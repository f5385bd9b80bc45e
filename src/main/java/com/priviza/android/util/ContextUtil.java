/*
 * Context helpers: finding the Activity behind a possibly wrapped context, and reading the theme's
 * colorAccent attribute as a ColorStateList.
 */
package com.priviza.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.design.R;

public class ContextUtil {

    private static final int[] ACCENT_COLOR = { R.attr.colorAccent };

    public static Activity getActivity(Context context) {

        Activity activity=null;
        // Unwraps base contexts until an Activity appears; reaching a context that is not a
        // wrapper ends the loop with null.
        while (context instanceof ContextWrapper) {

            if (context instanceof Activity) {
                activity=(Activity)context;
                break;
            }
            context=((ContextWrapper)context).getBaseContext();

        }

        return activity;
    }

    public static ColorStateList getAccentColor(Context context) {

        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(ACCENT_COLOR);
            return a.getColorStateList(0);
        }
        finally {
            // Runs in finally so the TypedArray is recycled even if reading throws; a stays null
            // only when obtainStyledAttributes itself failed.
            if (a != null) {
                a.recycle();
            }
        }
    }

}
