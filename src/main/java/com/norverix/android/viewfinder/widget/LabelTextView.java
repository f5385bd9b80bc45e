/*
 * Outlines a text view with a white rectangle that is traced edge by edge over many frames when
 * the view is selected, and erased in reverse when it is deselected. linesDrawn holds the phase.
 * onDraw builds the path from the finished edges plus the one still growing. updateLineDimension
 * moves that edge by RATE, advances the phase when the edge reaches its bound, and calls
 * invalidate so the next frame carries on. Toggling partway through reverses from the current
 * phase and edge lengths.
 */
package com.norverix.android.viewfinder.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import com.norverix.android.R;

/**
 * Extends {@link AppCompatTextView}, draws a rectangle around itself.
 */
public class LabelTextView extends AppCompatTextView {

  /**
   * Pixels an edge grows or shrinks per frame; it is passed negated when the edge moves toward a
   * smaller bound.
   */
  private static final int RATE = 45;
  private int strokeWidth;
  private Paint paint;
  private Path path;

  private boolean selected;
  private float startWidth;
  private float leftHeight;
  private float bottomWidth;
  private float rightHeight;
  private float topWidth;

  private int linesDrawn;

  public LabelTextView(Context context) {
    super(context);
    init(context);
  }

  public LabelTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public LabelTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    // The stroke width is also added to each compound padding below, so the text stays clear of
    // the outline.
    strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.rectangle_stroke_width);
    paint = new Paint();
    paint.setStrokeWidth(strokeWidth);
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(Color.WHITE);
    path = new Path();

    getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        // Runs once, after the first layout, when getWidth and getHeight are known, and sets every
        // edge to its empty length.
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        startWidth = getWidth()/2;
        leftHeight = 0;
        rightHeight = getHeight();
        bottomWidth = 0;
        topWidth = getWidth();
        linesDrawn = 0;
      }
    });
  }

  /**
   * Only the flag is flipped here; the animation picks up from the current phase, so no state is
   * reset.
   */
  public void toggleSelectedAndDraw() {
    selected = !selected;
    invalidate();
  }

  public boolean isSelectedLabel() {
    return selected;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (selected) {
      //Reset the path and start from the top middle.
      path.reset();
      // Drawing order: the top edge runs left from the middle, then the left edge goes down, the
      // bottom edge goes right, the right edge goes up, and the top edge runs back to the middle.
      path.moveTo(getWidth()/2, 0);
      path.lineTo(startWidth, 0);

      switch(linesDrawn) {
        case 1:
          path.lineTo(startWidth, leftHeight);
          leftHeight = updateLineDimension(leftHeight, getHeight(), RATE);
          break;

        case 2:
          path.lineTo(startWidth, 0);
          path.lineTo(startWidth, leftHeight);
          path.lineTo(bottomWidth, getHeight());
          bottomWidth = updateLineDimension(bottomWidth, getWidth(), RATE);
          break;

        case 3:
          path.lineTo(startWidth, leftHeight);
          path.lineTo(bottomWidth, getHeight());
          path.lineTo(getWidth(), rightHeight);
          rightHeight = updateLineDimension(rightHeight, 0, -RATE);
          break;

        case 4:
          path.lineTo(startWidth, leftHeight);
          path.lineTo(bottomWidth, getHeight());
          path.lineTo(getWidth(), rightHeight);
          path.lineTo(topWidth, 0);
          topWidth = updateLineDimension(topWidth, getWidth()/2, -RATE);
          break;

        case 0:
          // With a width of 200, startWidth goes 100, 55, 10, -35 and then snaps to 0 while
          // linesDrawn becomes 1.
          startWidth = updateLineDimension(startWidth, 0, -RATE);
          break;

        default:
          path.lineTo(startWidth, leftHeight);
          path.lineTo(bottomWidth, getHeight());
          path.lineTo(getWidth(), rightHeight);
          path.lineTo(topWidth, 0);
          // Reached at phase 5, once all edges are complete. If selection returns while the top
          // edge is being erased, topWidth is above half width, so the phase drops back to 4 to
          // draw that edge again.
          if (topWidth > getWidth()/2) {
            linesDrawn = 4;
            invalidate();
          }
          break;
      }

      canvas.drawPath(path, paint);
    } else {
      path.reset();
      path.moveTo(getWidth()/2, 0);
      // While the top-left segment grows back toward the middle, it can pass half width by one
      // step, and that overshoot is left out of the path.
      if (startWidth <= getWidth() / 2) {
        path.lineTo(startWidth, 0);
      }

      switch(linesDrawn) {
        case 1:
          startWidth = updateLineDimension(startWidth, getWidth()/2, RATE);
          break;

        case 2:
          path.lineTo(startWidth, leftHeight);
          leftHeight = updateLineDimension(leftHeight, 0, -RATE);
          break;

        case 3:
          path.lineTo(startWidth, 0);
          path.lineTo(startWidth, leftHeight);
          path.lineTo(bottomWidth, getHeight());
          bottomWidth = updateLineDimension(bottomWidth, 0, -RATE);
          break;

        case 4:
          path.lineTo(startWidth, leftHeight);
          path.lineTo(bottomWidth, getHeight());
          path.lineTo(getWidth(), rightHeight);
          rightHeight = updateLineDimension(rightHeight, getHeight(), RATE);
          break;

        case 5:
          path.lineTo(startWidth, leftHeight);
          path.lineTo(bottomWidth, getHeight());
          path.lineTo(getWidth(), rightHeight);
          path.lineTo(topWidth, 0);
          topWidth = updateLineDimension(topWidth, getWidth(), RATE);
          break;

        // At phase 0 with nothing drawn, the lengths are reset and invalidate is not called, so
        // the animation stops until the next toggle.
        default:
          startWidth = getWidth()/2;
          leftHeight = 0;
          rightHeight = getHeight();
          bottomWidth = 0;
          topWidth = getWidth();
          linesDrawn = 0;
      }

      canvas.drawPath(path, paint);
    }
  }

  /**
   * If an outlying edge of the rectangle needs more drawing, this method will
   * update the dimension of that edge and return it's updated value. If the edge
   * is fully drawn, it will update the state of line drawing so that a different
   * edge will be potentially updated, and return the bound itself.
   *
   * @param dimensionValueToUpdate the dimension value that needs updating
   * @param fixedBound the value that the dimensionValueToUpdate should be
   *                   checked against for increasing/decreasing bounds
   * @param rate the incremental value during each call to onDraw
   * @return the newly updated dimension after the incremental value was added
   */
  private float updateLineDimension(float dimensionValueToUpdate, float fixedBound, int rate) {
    // The edge moves by rate while it is still short of fixedBound. Otherwise it is clamped to the
    // bound, and the phase moves one step forward when selected or one step back when not.
    if (rate < 0 && dimensionValueToUpdate > fixedBound || rate > 0 && dimensionValueToUpdate < fixedBound) {
      dimensionValueToUpdate += rate;
    } else {
      dimensionValueToUpdate = fixedBound;
      if (selected) linesDrawn++;
      else linesDrawn--;
    }

    invalidate();
    return dimensionValueToUpdate;
  }

  @Override
  public int getCompoundPaddingLeft() {
    return super.getCompoundPaddingLeft() + strokeWidth;
  }

  @Override
  public int getCompoundPaddingRight() {
    return super.getCompoundPaddingRight() + strokeWidth;
  }

  @Override
  public int getCompoundPaddingTop() {
    return super.getCompoundPaddingTop() + strokeWidth;
  }

  @Override
  public int getCompoundPaddingBottom() {
    return super.getCompoundPaddingBottom() + strokeWidth;
  }
}
