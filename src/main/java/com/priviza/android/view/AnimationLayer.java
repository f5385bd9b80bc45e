/*
 * Draws a snapshot of one view flying from that view's place toward the center of another,
 * shrinking to half size over 300 ms. animateBetween renders view0 into a bitmap and wraps it in a
 * BitmapContainer, with start and end offsets measured from this layer's screen position. It then
 * starts an ObjectAnimator on the container's time property. On each frame setTime interpolates
 * position and scale and invalidates, and onDraw paints every container in the list; the end
 * callback removes the container.
 */
package com.priviza.android.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.priviza.android.animation.AnimatorListenerWrapper;
import com.priviza.android.animation.SimpleAnimatorListener;

import java.util.ArrayList;
import java.util.List;

public class AnimationLayer extends View {

    /**
     * Containers currently in flight. Several animations can run at once, and each is painted in
     * insertion order.
     */
    private List<BitmapContainer> bitmaps = new ArrayList<BitmapContainer>();
    /**
     * Reused screen-location buffers, so an animation call allocates no arrays; xy is overwritten
     * first for the source view and then for the target view.
     */
    int[] myLocation = new int[2];
    int[] xy = new int[2];

    public AnimationLayer(Context context) {
        super(context);
    }

    public AnimationLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimationLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AnimationLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    class BitmapContainer extends SimpleAnimatorListener {
        Bitmap bitmap;
        float initX, initY;
        float endX, endY;
        float currentX, currentY;
        float scaleType;
        private float initScale;
        private float endScale;
        float currentScale;

        public BitmapContainer(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public void draw(Canvas canvas) {
            canvas.translate(currentX, currentY);
            canvas.scale(currentScale, currentScale);
            canvas.drawBitmap(bitmap, 0, 0, null);
        }

        /**
         * ObjectAnimator calls this through the "time" property name, so renaming it breaks the
         * animation. It is a linear blend from init to end: with initX 100, endX 300 and f 0.25,
         * currentX is 100*0.75 + 300*0.25 = 150.
         */
        public void setTime(float f) {
            currentScale = initScale * (1f - f) + endScale * f;
            currentX = initX * (1f - f) + endX * f;
            currentY = initY * (1f - f) + endY * f;
            invalidate();
        }

        public void setPosition(float x, float y) {
            // The current position is set too, so the bitmap sits at its start point before the
            // first animation frame.
            currentX = initX = x;
            currentY = initY = y;
        }

        public void setScale(float initScale, float endScale) {
            this.initScale = initScale;
            this.endScale = endScale;
        }

        public void setDestination(float x, float y) {
            this.endX = x;
            this.endY = y;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            AnimationLayer.this.bitmaps.remove(this);
            invalidate();
        }
    }

    public void animateBetween(View view0, View view1, Animator.AnimatorListener listener) {
        // createBitmap throws if view0 has zero width or height, so the view must already be laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(view0.getWidth(), view0.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view0.draw(canvas);

        this.getLocationOnScreen(myLocation);

        view0.getLocationOnScreen(xy);
        BitmapContainer bitmapContainer = new BitmapContainer(bitmap);
        bitmapContainer.setPosition(Math.abs(myLocation[0] - xy[0]),
                Math.abs(myLocation[1] - xy[1]));

        view1.getLocationOnScreen(xy);
        // Targets the center of view1 rather than its top-left corner.
        xy[0] += view1.getWidth() / 2;
        xy[1] += view1.getHeight() / 2;
        bitmapContainer.setDestination(Math.abs(myLocation[0] - xy[0]),
                Math.abs(myLocation[1] - xy[1]));

        // The snapshot is full size at the start and half size at the end. Scaling pivots at the
        // bitmap's top-left corner because draw translates before it scales.
        bitmapContainer.setScale(1, 0.5f);

        bitmaps.add(bitmapContainer);

        ObjectAnimator animator = ObjectAnimator.ofFloat(bitmapContainer, "time", 0f, 1f);
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerWrapper(listener, bitmapContainer));
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (BitmapContainer bitmapContainer : bitmaps) {
            // Saving and restoring keeps each container's translate and scale from affecting the
            // next one.
            canvas.save();
            bitmapContainer.draw(canvas);
            canvas.restore();
        }
    }

}
