/*
 * Draws a bitmap unscaled at its top-left corner, and once attached registers itself with its
 * nearest SplitScreenView ancestor through setAsyncLayer.
 */
package com.priviza.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.priviza.android.view.ViewUtil;

public class Layer extends View {

    /**
     * Assigned from outside this class, and null draws nothing.
     */
    Bitmap bitmap;

    public Layer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SplitScreenView parent = ViewUtil.getFirstAncestorOfType(this, SplitScreenView.class);
        parent.setAsyncLayer(this);
    }

}
