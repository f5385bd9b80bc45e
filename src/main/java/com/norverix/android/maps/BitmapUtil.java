/*
 * Renders drawables and text into ARGB_8888 bitmaps. loadBitmap draws a drawable at the width set
 * by R.dimen.map_width, with its height chosen to keep the intrinsic aspect ratio. textAsBitmap
 * breaks text into short lines. It sizes the bitmap from the widest line, which getLongest picks,
 * and from the line count, then draws each line centred. The vertical variant rotates the canvas
 * before drawing.
 */
package com.norverix.android.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.graphics.drawable.VectorDrawableCompat;

import com.norverix.android.R;

import java.util.ArrayList;
import java.util.List;

public class BitmapUtil {

    public static Bitmap loadBitmap(Context context, int drawable) {
        final Drawable d;
        // From Lollipop on, the framework loads the resource itself. Older versions build it
        // through VectorDrawableCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            d = context.getResources().getDrawable(drawable, context.getTheme());
        } else {
            d = VectorDrawableCompat.create(context.getResources(), drawable, context.getTheme());
        }

        int widthPixels = context.getResources().getDimensionPixelSize(R.dimen.map_width);
        // Height per unit of width. For example, an intrinsic size of 24x48 with map_width 100 px
        // gives a factor of 2.0 and a 100x200 bitmap.
        float scaleFactor = (float) d.getIntrinsicHeight() / d.getIntrinsicWidth();
        int heightPixels = (int) (widthPixels * scaleFactor);

        d.setBounds(0, 0, widthPixels, heightPixels);

        Bitmap bitmap = Bitmap.createBitmap(widthPixels,
                heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        d.draw(canvas);
        return bitmap;
    }

    public static Bitmap textAsBitmap(String text, float textSize, int textColor) {
        return textAsBitmap(text, textSize, textColor, true);
    }

    /**
     * A new line starts before a word once the current line holds more than 6 characters, trailing
     * spaces included. For "Main Hall Room 12", "Main " has 5, so "Hall " joins it and makes 10.
     * "Room " then opens a second line and "12 " joins it, giving two lines.
     */
    public static Bitmap textAsBitmap(String text, float textSize, int textColor, boolean horizontal) {

        String[] words = text.split(" ");

        List<StringBuffer> strAry = new ArrayList<StringBuffer>();
        strAry.add(new StringBuffer());

        int indx = 0;

        for (int i = 0; i < words.length; i++) {
            if (strAry.get(indx).toString().length() > 6) {
                strAry.add(new StringBuffer());
                indx++;
            }

            strAry.get(indx).append(words[i] + " ");

        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.LEFT);
        float baseline = -paint.ascent(); // ascent() is negative

        int width, height;
        String longest = getLongest(strAry, paint);

        if (horizontal) {
            width = (int) (paint.measureText(longest) + 0.5f); // round
            // One line height is descent plus ascent, rounded and truncated before it is
            // multiplied by the number of lines.
            height = (int) (paint.descent() + baseline + 0.5f) * strAry.size();
        } else {
            // When vertical, the sides swap: the width comes from the line height times the line
            // count times 5, and the height from the widest line.
            width = (int) (paint.descent() + baseline + 0.5f) * strAry.size() * 5; // round
            height = (int) (paint.measureText(longest) + 0.5f);
        }


        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);

        if (!horizontal) {
            // Turns the canvas 90 degrees about the point (45, 45), so the text that follows is
            // drawn rotated.
            canvas.rotate(90, 45, 45);
        }

        for (int j = 0; j < strAry.size(); j++) {
            // lineX centres each line in the bitmap width. Line j sits on baseline (j+1) times the
            // ascent, so lines are spaced by the ascent alone, not by the full line height.
            float lineX = (width - ((int) (paint.measureText(strAry.get(j).toString()) + 0.5))) / 2;
            canvas.drawText(strAry.get(j).toString(), lineX, ((j + 1) * baseline), paint);
        }

        return image;
    }

    /**
     * Returns the line with the greatest measured width. On a tie the earlier line stays. An empty
     * list returns "".
     */
    private static String getLongest(List<StringBuffer> input, Paint paint) {
        String longest = "";

        for (StringBuffer line : input) {

            float longest_len = paint.measureText(longest) + 0.5f;
            float line_len = paint.measureText(line.toString()) + 0.5f;
            if (line_len > longest_len) {
                longest = line.toString();
            }

        }

        return longest;
    }
}
