/*
 * Draws a thin vertical bar whose visible height, animatedHeight, grows upward from the bottom of
 * a box of fixed default height. The MARKER_HEIGHT property lets ObjectAnimator drive that height,
 * and each update redraws the view.
 */
package com.norverix.android.viewfinder.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;

import com.norverix.android.R;

public class MarkerLine extends View {

    /**
     * Passes the animated value to setAnimatedHeight, which also invalidates, so each animation
     * frame repaints.
     */
    public static final Property<MarkerLine, Float> MARKER_HEIGHT =
            new Property<MarkerLine, Float>(Float.class, "animatedHeight") {
                @Override
                public Float get(MarkerLine object) {
                    return object.getAnimatedHeight();
                }

                @Override
                public void set(MarkerLine object, Float value) {
                    object.setAnimatedHeight(value);
                }
            };

    Paint paint;
    private int width;
    private int height;
    private float animatedHeight;

    public MarkerLine(Context context) {
        super(context);
        init(context, null);
    }

    public MarkerLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MarkerLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Every constructor runs this; the one-argument constructor passes no attributes, so the
     * defaults apply.
     */
    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MarkerLine);
        int defaultColor = Color.BLACK;

        // Black if the line colour is absent.
        int lineColor = ta.getColor(R.styleable.MarkerLine_lineColor, defaultColor);
        ta.recycle();

        // The bar is one dp wide, from a dimension resource, and is drawn with anti-aliasing in
        // the colour read above.
        width = context.getResources().getDimensionPixelSize(R.dimen.one_dp);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(lineColor);
    }

    /**
     * Must be set before measuring, because onMeasure uses it as the view height; it is also the
     * target of the show animation.
     */
    public void setDefaultHeight(int val) {
        height = val;
    }

    public int getDefaultHeight() {
        return height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.isInEditMode()) {
            canvas.drawRect(0, 0, 1, 20, paint);
        } else {

            // use anim height, not default height, since this is the animated version
            canvas.drawRect(0, height - animatedHeight, width, height, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.isInEditMode()) {
            // The layout editor gets a fixed 1 by 20 bar, since no default height is set there.
            setMeasuredDimension(1, 20);
        } else {
            setMeasuredDimension(width, height);
        }
    }

    public float getAnimatedHeight() {
        return animatedHeight;
    }

    public void setAnimatedHeight(Float animatedHeight) {
        this.animatedHeight = animatedHeight;
        this.invalidate();
    }
}
