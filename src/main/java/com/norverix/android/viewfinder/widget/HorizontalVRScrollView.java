package com.norverix.android.viewfinder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.animation.ScaleAnimation;
import android.widget.HorizontalScrollView;

/**
 * Intended to be a horizontally scrollable view that links up
 * with a VRPanoView.
 */

public class HorizontalVRScrollView extends HorizontalScrollView {

  private static final String TAG = "HorizontalVRScrollView";

  int width;
  int deviceWidth;

  private boolean isZoomedIn = false;

  //***********************************
  //** Zoom in and out
  //***********************************

  private ScaleGestureDetector scaleGestureDetector;
  private GestureDetector gestureDetector;
  private float mScale = 1f;
  private float oldScale = 0f;

  public HorizontalVRScrollView(Context context) {
    this(context, null);
  }

  public HorizontalVRScrollView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public HorizontalVRScrollView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  public void init(Context c) {
    deviceWidth = c.getResources().getDisplayMetrics().widthPixels;

    // Create our scale gesture listener
    ScaleGestureDetector.SimpleOnScaleGestureListener scaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
      public boolean onScale(ScaleGestureDetector detector) {
        // Spreading the fingers gives a factor above 1, so scale turns negative and mScale drops,
        // which enlarges the view.
        float scale = 1 - detector.getScaleFactor(); // determine which way the reverse pinch-to-zoom happens

        // Applies only when the scale moved more than 0.05 from the last applied value.
        if (((oldScale - scale) > 0.05 || (oldScale - scale) < -0.05  // only zoom once the scale has changed by more than the threshold
            && ((oldScale - scale) < 0.1 || (oldScale - scale) > -0.1))){

          oldScale = scale;

          float prevScale = mScale; // start from where we left off every time
          mScale += scale;
          // mScale stays within 0.5..1, so the view shows between 1x and 2x. isZoomedIn changes
          // only at those ends.
          if (mScale < 0.5f) { // minimum scale, we don't want it to go too small
            mScale = 0.5f;
            isZoomedIn = true;
          }
          if (mScale > 1f) {
            mScale = 1f; // maximum scale, 1-to-1
            isZoomedIn = false;
          }

          // Animates from 1/prevScale to 1/mScale around the pinch focus. prevScale 1 with mScale
          // 0.5 goes from 1x to 2x.
          ScaleAnimation scaleAnimation = new ScaleAnimation(1 / prevScale, 1 / mScale, 1 / prevScale, 1 / mScale, detector.getFocusX(), detector.getFocusY());

          scaleAnimation.setDuration(300);
          scaleAnimation.setFillAfter(true); // keep image scale from reverting when animation ends

          startAnimation(scaleAnimation);
        }

        return super.onScale(detector);
      }
    };

    // Create our ScaleGestureDetector
    scaleGestureDetector = new ScaleGestureDetector(getContext(), scaleGestureListener);

    // Create our GestureDetector, add a listener
    gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener());
    gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
      @Override
      public boolean onDoubleTap(MotionEvent e) { // on double tap, animate to different zoom levels

        float prevScale = mScale; // start from where we left off every time
        // Toggles between 1x and 2x. Returning false leaves the tap unconsumed.
        if(isZoomedIn) mScale = 1f; // set the scale value in case something is checking for it.
        else           mScale = .5f;

        ScaleAnimation scaleAnimation = new ScaleAnimation(1 / prevScale, 1 / mScale, 1 / prevScale, 1 / mScale, e.getX(), e.getY());

        scaleAnimation.setDuration(300);
        scaleAnimation.setFillAfter(true); // keep image scale from reverting when animation ends

        startAnimation(scaleAnimation);
        isZoomedIn = !isZoomedIn;



        return false;
      }

      @Override
      public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
      }

      @Override
      public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
      }
    });
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Both detectors see every event before the scroll view handles it, so pinch and double-tap
    // work during scrolling.
    scaleGestureDetector.onTouchEvent(ev);
    gestureDetector.onTouchEvent(ev);

    return super.dispatchTouchEvent(ev);
  }

  @Override
  protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    // Infinitely scrolling widget.
    if (l > width * 2) {
      setScrollX(l - width);
    }
    if (l + deviceWidth < width) {
      setScrollX(l + width);
    }

    // Report the currently-scrolled viewport position.
    if (viewportChangedListener != null) {
      // Folds l above width into (0, width], so 2100 reports 100. Width must be positive here.
      while (l > width) {
        l -= width;
      }
      viewportChangedListener.onViewportChanged(l, t);
    }

    super.onScrollChanged(l, t, oldl, oldt);
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public int getTotalImageWidth() {
    return width;
  }

  public interface ViewportChangedListener {
    void onViewportChanged(int x, int y);
  }
  ViewportChangedListener viewportChangedListener;
  public void setViewportChangedListener(ViewportChangedListener viewportChangedListener) {
    this.viewportChangedListener = viewportChangedListener;
  }


  private int oldX = 0;
  public void setImagePosWithDeviceRotation(int x) {
    // Moves only on a change over 15 px, and then by the difference, so a manual scroll offset is
    // kept.
    if (x - oldX > 15 || x - oldX < -15) {
      scrollTo(this.getScrollX() + (x - oldX), 0);
      oldX = x;
    }
  }
}
