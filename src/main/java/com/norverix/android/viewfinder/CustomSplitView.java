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
   * Rect takes (left, top, right, bottom), so i is the top, i1 the bottom and i2 the right edge.
   * Source and destination are the same rectangle, so that strip of the bitmap is drawn unscaled
   * in place.
   */
  @Override
  protected void onPositionUpdate(int i, int i1, int i2, int i3) {
    screen = new Rect(0, i, i2, i1);
    viewFinder = new Rect(0, i, i2, i1);
  }

  @Override
  protected void onDrawHorizontalSplit(Canvas canvas, Bitmap bitmap) {
    canvas.drawBitmap(bitmap, viewFinder, screen, alphaPaint);
  }

}
