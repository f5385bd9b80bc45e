/*
 * Renders the view's children into an offscreen bitmap, then animates two slices of that bitmap
 * apart to open a gap: top and bottom bands in horizontal mode, left and right halves in vertical
 * mode. onSizeChanged builds the bitmap and the source and destination rectangles. runSplit
 * snapshots the children and starts an animator that drives setSplitOffset, which moves the
 * destination rectangles. While animatingSlip is set, dispatchDraw paints those slices instead of
 * the live children. Registered SplitCallbacks hear each phase, and an optional
 * AsyncBitmapProvider can be awaited before the snapshot.
 */
package com.priviza.android.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.priviza.android.animation.SimpleAnimatorListener;

import java.util.ArrayList;
import java.util.List;

public class SplitScreenView extends RelativeLayout {

    /**
     * Lets outside code prepare a bitmap asynchronously; animateSlip calls the single-argument
     * form and waits for its callback before taking the snapshot.
     */
    public interface AsyncBitmapProvider {

        void drawBitmap(OnBitmapAvailableListener callback);

        void drawBitmap(Bitmap bitmap, OnBitmapAvailableListener callback);
    }

    public interface OnBitmapAvailableListener {

        void onBitmapAvailable(Bitmap bitmap);
    }

    /**
     * No-op implementation so callers override only the phases they need.
     */
    public static class SimpleSplitCallbacks implements SplitCallbacks {

        @Override
        public void onPrepareBitmap() {
        }

        @Override
        public void onSplitBitmapAvailable(Bitmap b) {
        }

        @Override
        public void onSplitStart() {
        }

        @Override
        public void onOpen() {
        }

        @Override
        public void onClose() {
        }
    }

    /**
     * Order for one opening: onPrepareBitmap, then onSplitBitmapAvailable with the snapshot, then
     * onSplitStart when the animator starts, then onOpen when it ends; onClose fires after the
     * closing animation ends.
     */
    public interface SplitCallbacks {

        void onPrepareBitmap();

        void onSplitBitmapAvailable(Bitmap b);

        void onSplitStart();

        void onOpen();

        void onClose();

    }

    /**
     * Limits on slice travel in setSplitOffset: the first slice's position is kept at or above
     * maxOffsetLeft, and the second slice's position at or below its resting edge plus
     * maxOffsetRight. Reset in onSizeChanged and overwritten by open.
     */
    private float maxOffsetRight;
    private float maxOffsetLeft;
    private int orientation;
    private Bitmap screenBitmap;
    /**
     * Source rectangles within screenBitmap; they stay fixed once the view is sized.
     */
    private Rect leftHalfBitmap;
    private Rect rightHalfBitmap;
    /**
     * Destination rectangles on the view's canvas; setSplitOffset moves them with offsetTo, which
     * keeps their size.
     */
    private RectF leftHalfScreen;
    private RectF rightHalfScreen;
    private List<SplitCallbacks> startListeners;
    /**
     * When true, dispatchDraw paints the bitmap slices instead of the live children.
     */
    private boolean animatingSlip;
    private Canvas screenCanvas;
    /**
     * -1 means unset, and onSizeChanged then uses half the width; read only in vertical mode.
     */
    private int splitX = -1;
    private Paint paint;
    /**
     * Horizontal band edges in pixels from the top: position1 is where the top slice ends and
     * position2 is where the bottom slice begins.
     */
    private int position1;
    private int position2;
    private boolean isOpen;
    private AsyncBitmapProvider asyncBitmapProvider;
    private Layer asyncLayer;

    public SplitScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        startListeners = new ArrayList<>();
        maxOffsetRight = Float.MAX_VALUE;
        maxOffsetLeft = Float.MIN_VALUE;
        orientation = HORIZONTAL;
        paint = new Paint();
        paint.setColor(0xFFFF0000);
        paint.setStrokeWidth(15);
    }

    /**
     * Must be called before the view is sized, because onSizeChanged builds the rectangles and
     * limits from these values and a later call does not rebuild them.
     */
    public void setPositions(int offsetTop, int offsetBottom) {
        position1 = offsetTop;
        position2 = offsetBottom;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if(orientation == HORIZONTAL) {
            dispatchDrawHorizontalSplit(canvas);
        } else {
            dispatchDrawVerticalSplit(canvas);
        }
    }

    /**
     * Hook for subclasses, called from onSizeChanged in horizontal mode with the band edges and
     * the new size.
     */
    protected void onPositionUpdate(int top, int bottom, int width, int height) {
    }

    /**
     * The right half is drawn first, so the left half lies on top where they overlap. The right
     * overlay is shifted by how far the right half has moved from splitX, and the left overlay by
     * the left half's x position.
     */
    protected void dispatchDrawVerticalSplit(Canvas canvas) {
        if(animatingSlip) {
            canvas.save();
            canvas.drawBitmap(screenBitmap, rightHalfBitmap, rightHalfScreen, null);
            if(onDrawOverlayListener != null) {
                canvas.save();
                canvas.translate(rightHalfScreen.left - splitX, 0);
                onDrawOverlayListener.onDrawRightOverlay(canvas, rightHalfScreen.left);
                canvas.restore();
            }
            canvas.drawBitmap(screenBitmap, leftHalfBitmap, leftHalfScreen, null);
            if(onDrawOverlayListener != null) {
                canvas.save();
                canvas.translate(leftHalfScreen.left, 0);
                onDrawOverlayListener.onDrawLeftOverlay(canvas);
                canvas.restore();
            }
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
    }

    /**
     * Same layering as the vertical path plus two hooks: onDrawBackground runs before the slices
     * and shows in the band between them, and onDrawHorizontalSplit runs last, on top. The bottom
     * overlay is translated by the distance the bottom slice has moved below position2.
     */
    protected void dispatchDrawHorizontalSplit(Canvas canvas) {
        if(animatingSlip) {
            canvas.save();
            onDrawBackground(canvas);
            canvas.drawBitmap(screenBitmap, rightHalfBitmap, rightHalfScreen, null);
            if(onDrawOverlayListener != null) {
                canvas.save();
                canvas.translate(0, rightHalfScreen.top - position2);
                onDrawOverlayListener.onDrawRightOverlay(canvas, rightHalfScreen.top);
                canvas.restore();
            }
            canvas.drawBitmap(screenBitmap, leftHalfBitmap, leftHalfScreen, null);
            if(onDrawOverlayListener != null) {
                canvas.save();
                canvas.translate(0, leftHalfScreen.top);
                onDrawOverlayListener.onDrawLeftOverlay(canvas);
                canvas.restore();
            }
            onDrawHorizontalSplit(canvas, screenBitmap);
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
    }

    protected void onDrawBackground(Canvas canvas) {}

    protected void onDrawHorizontalSplit(Canvas canvas, Bitmap screenBitmap) {}

    /**
     * Sends onPrepareBitmap first. With a provider, it waits for the callback and stores that
     * bitmap in asyncLayer when one is set; otherwise it runs the split at once.
     */
    public void animateSlip() {
        for(SplitCallbacks callbacks : startListeners){
            callbacks.onPrepareBitmap();
        }
        if(asyncBitmapProvider != null){
            asyncBitmapProvider.drawBitmap(new OnBitmapAvailableListener() {
                @Override
                public void onBitmapAvailable(Bitmap bitmap) {
                    if(asyncLayer != null) {
                        asyncLayer.bitmap = bitmap;
                    }
                    runSplit();
                }
            });
        } else {
            runSplit();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Deferred through the view's message queue instead of running during attach, so the split
        // starts automatically once per attach.
        post(new Runnable() {
            @Override
            public void run() {
                animateSlip();
            }
        });
    }

    /**
     * Runs after any provider finishes. The snapshot goes to onSplitBitmapAvailable listeners
     * before animatingSlip is set, and isOpen is not changed here.
     */
    void runSplit() {
        // animatingSlip is cleared first, also when already split, so the live children, not the
        // last snapshot, are rendered into screenBitmap.
        animatingSlip = false;
        draw(screenCanvas);

        for(SplitCallbacks callbacks : startListeners){
            callbacks.onSplitBitmapAvailable(screenBitmap);
        }
        animatingSlip = true;

        // ObjectAnimator reaches setSplitOffset by reflection from the property name, so renaming
        // that setter would silently stop the animation.
        ObjectAnimator splitAnimator = ObjectAnimator.ofFloat(SplitScreenView.this, "splitOffset", 0, 1);
        splitAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                onAnimationStarted();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // asyncLayer's bitmap is released before the onOpen listeners run.
                onSplitAnimationEnd();
                notifyOpenListeners();
            }
        });
        splitAnimator.setDuration(500);
        splitAnimator.start();
    }

    public void show() {
        // setListener(null) drops the listener left by hide, because a view's property animator
        // keeps its listener for later animations; without it, ending this fade-in would call
        // onHideComplete.
        animate().setListener(null).setDuration(100).alpha(1f);
    }

    public void hide(final OnHideListener listener) {
        animate().setListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onHideComplete();
            }
        }).setDuration(500).alpha(0f);
    }

    void animateClose() {
        // Runs the offset from 1 back to 0. animatingSlip clears only at the end, so the live
        // children reappear after the slices meet, and onClose fires afterwards.
        ObjectAnimator splitAnimator = ObjectAnimator.ofFloat(this, "splitOffset", 1, 0);
        splitAnimator.setDuration(500);
        splitAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animatingSlip = false;
                postInvalidate();
                for (SplitCallbacks callbacks : startListeners) {
                    callbacks.onClose();
                }
            }
        });
        splitAnimator.start();
    }

    protected void onAnimationStarted() {
        for (SplitCallbacks callbacks : startListeners) {
            callbacks.onSplitStart();
        }
    }

    /**
     * Drops the provider bitmap from asyncLayer once the split is fully open, then redraws.
     */
    protected void onSplitAnimationEnd() {
        if(asyncLayer != null) {
            asyncLayer.bitmap = null;
            invalidate();
        }
    }

    private void notifyOpenListeners() {
        for (SplitCallbacks callbacks : startListeners) {
            callbacks.onOpen();
        }
    }

    // Property setter driven by the "splitOffset" animators; value runs between 0 (closed) and 1 (open).
    public void setSplitOffset(float value) {
        if(orientation == HORIZONTAL) {
            // Example: h=1000, position1=400, position2=600, value 0.5 gives top slice at
            // max(-400, -200) = -200 and bottom slice at min(1000, 600+0.5*400) = 800; after
            // open(100, 150) the limits cap them at -100 and 600+150 = 750.
            leftHalfScreen.offsetTo(leftHalfScreen.left, Math.max(maxOffsetLeft, -value * position1));
            rightHalfScreen.offsetTo(rightHalfScreen.left, Math.min(maxOffsetRight + position2, position2 + value * (getHeight() - position2)));
        } else {
            // Vertical mode mirrors this on x: the left half slides left by value*splitX and the
            // right half slides right toward the view's width, under the same limits.
            leftHalfScreen.offsetTo(Math.max(maxOffsetLeft, -value * splitX), 0);
            rightHalfScreen.offsetTo(Math.min(maxOffsetRight + splitX, splitX + value * (getWidth() - splitX)), 0);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A new bitmap and canvas for each size; runSplit draws the whole view into them.
        screenBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        screenCanvas = new Canvas(screenBitmap);
        if(orientation == HORIZONTAL) {
            // Default limits let each slice travel fully off its edge: the top slice up by
            // position1 and the bottom slice down to h.
            maxOffsetLeft = -position1;
            maxOffsetRight = h - position2;

            leftHalfScreen = new RectF(0, 0, w, position1);
            rightHalfScreen = new RectF(0, position2, w, h);
            leftHalfBitmap = new Rect(0, 0, w, position1);
            rightHalfBitmap = new Rect(0, position2, w, h);

            onPositionUpdate(position1, position2, w, h);
        } else {
            // Keeps a value set earlier through setSplitX; like setPositions, it has to be set
            // before sizing.
            if(splitX == -1){
                splitX = w / 2;
            }
            maxOffsetLeft = -splitX;
            maxOffsetRight = w - splitX;
            leftHalfScreen = new RectF(0, 0, splitX, h);
            rightHalfScreen = new RectF(splitX, 0, w, h);
            leftHalfBitmap = new Rect(0, 0, splitX, h);
            rightHalfBitmap = new Rect(splitX, 0, w, h);
        }
    }

    public int getSplitX() {
        return splitX;
    }

    public void setSplitX(int splitX) {
        this.splitX = splitX;
    }

    public void addSplitCallbacks(SplitCallbacks listener) {
        startListeners.add(listener);
    }

    public boolean isOpen() {
        return isOpen;
    }

    /**
     * The left limit is stored negated, so callers pass both distances as positive pixels. isOpen
     * is set before the animation starts.
     */
    public void open(float maxOffsetLeft, float maxOffsetRight) {
        isOpen = true;
        this.maxOffsetLeft = -maxOffsetLeft;
        this.maxOffsetRight = maxOffsetRight;
        animateSlip();
    }

    /**
     * isOpen clears at once, before the closing animation runs.
     */
    public void close() {
        isOpen = false;
        animateClose();
    }

    public void setAsyncBitmapProvider(AsyncBitmapProvider asyncBitmapProvider) {
        this.asyncBitmapProvider = asyncBitmapProvider;
    }

    void setAsyncLayer(Layer asyncLayer) {
        this.asyncLayer = asyncLayer;
    }

    public void setOnDrawOverlayListener(OnDrawOverlayListener onDrawOverlayListener) {
        this.onDrawOverlayListener = onDrawOverlayListener;
    }

    public interface OnHideListener {
        void onHideComplete();
    }

    public interface OnDrawOverlayListener {

        void onDrawRightOverlay(Canvas c, float offset);

        void onDrawLeftOverlay(Canvas c);

    }

    /**
     * Optional; when null, the slices are drawn without overlays.
     */
    OnDrawOverlayListener onDrawOverlayListener;

    /**
     * Values for orientation; the constructor sets HORIZONTAL.
     */
    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;
}
