/*
 * Provides two Google Maps helpers. createDescriptorFromSvg turns a vector drawable resource into
 * a BitmapDescriptor, and getWidthForLat scales a width by latitude band.
 */
package com.norverix.android.maps;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class GoogleMapUtil {


    /**
     * The bitmap takes the drawable's intrinsic size. Before Lollipop the drawable is wrapped with
     * DrawableCompat and mutated, so changes to it do not touch state shared with other instances
     * of the same resource.
     */
    public static BitmapDescriptor createDescriptorFromSvg(Resources resources, int resId, Resources.Theme theme) {
        Drawable drawable = VectorDrawableCompat.create(resources, resId, theme);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // The bounds match the canvas, so the drawable fills the whole bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    // Scales a width down in steps as the absolute latitude grows,
    // since longitude lines converge towards the poles.
    public static double getWidthForLat(float width, double lat) {
        double ans;
        // The bands are tested from the highest down, using the absolute value so southern
        // latitudes match too. For example, lat -65 falls in the band from 60 up, so a width of
        // 160 becomes 90. Exactly 80 gets 0.375 because the first test is strict. Anything below
        // 30 keeps the full width.
        if (Math.abs(lat) > 80) {
            ans = width * 0.175;
        } else if (Math.abs(lat) >= 70) {
            ans = width * 0.375;
        } else if (Math.abs(lat) >= 60) {
            ans = width * 0.5625;
        } else if (Math.abs(lat) >= 50) {
            ans = width * 0.6875;
        } else if (Math.abs(lat) >= 40) {
            ans = width * 0.8125;
        } else if (Math.abs(lat) >= 30) {
            ans = width * 0.875;
        } else {
            ans = width;
        }

        return ans;
    }

}
