/*
 * Draws a single arc with a 10 px stroke and no fill into a 100x100 bitmap. The arc lies on a
 * circle of radius 30 centred in the bitmap. The start angle is fixed when the object is built,
 * and the sweep is given on each call.
 */
package com.norverix.android.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class CircleBitmap {
    /**
     * With SIZE 100, RADIUS is 30, so the arc's rectangle spans 20 to 80 on both axes.
     */
    private static final int SIZE = 100, RADIUS = SIZE / 2 - 20;
    private final Paint paint;

    private final RectF rect;
    private float rotation;

    public CircleBitmap(int colorId, float rotation) {
        // The start angle is shifted by 85 degrees. drawArc measures angles clockwise from three
        // o'clock.
        this.rotation = rotation + 85;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);
        paint.setColor(colorId);
        rect = new RectF(SIZE / 2 - RADIUS, SIZE / 2 - RADIUS, SIZE / 2 + RADIUS, SIZE / 2 + RADIUS);
    }

    /**
     * Each call makes a new bitmap, sweeping arcAngel degrees from the stored start angle.
     */
    public Bitmap getBitmap(int arcAngel) {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawArc(rect, rotation, arcAngel, false, paint);
        return bitmap;
    }
}
