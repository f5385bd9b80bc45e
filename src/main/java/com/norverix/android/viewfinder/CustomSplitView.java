package com.norverix.android.viewfinder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.priviza.android.widget.SplitScreenView;

public class CustomSplitView extends SplitScreenView {

  private Paint alphaPaint = new Paint();
  private Rect viewFinder = new Rect();
  private Rect screen = new Rect();

  public CustomSplitView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Rect takes (left, top, right, bottom), so the width is the right edge.
   * Source and destination are the same rectangle, so that strip of the bitmap is drawn unscaled
   * in place.
   */
  @Override
  protected void onPositionUpdate(int top, int bottom, int width, int height) {
    screen = new Rect(0, top, width, bottom);
    viewFinder = new Rect(0, top, width, bottom);
  }

  @Override
  protected void onDrawHorizontalSplit(Canvas canvas, Bitmap bitmap) {
    canvas.drawBitmap(bitmap, viewFinder, screen, alphaPaint);
  }

}
