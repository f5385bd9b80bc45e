package com.norverix.android.viewfinder.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Intended to provide the same functionality as {@link android.graphics.drawable.BitmapDrawable}.
 */
public class BitmapDrawable extends Drawable {
  private final float finalScaleFactor;
  private final Bitmap bitmap;

  /**
   * Create the bitmap drawable.
   *
   * @param finalScaleFactor The ultimate scale at which will be drawn. I.e. if this will be scaled by a
   *                         factor of 2 to display, then this should be .5 so image can be drawn smaller.
   * @param bitmap The source image for this drawable.
   */
  public BitmapDrawable(float finalScaleFactor, Bitmap bitmap) {
    this.finalScaleFactor = finalScaleFactor;
    this.bitmap = bitmap;
  }

  @Override
  public void setAlpha(int alpha) {
    // Do nothing.
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
    // Do nothing.
  }

  @Override
  public int getOpacity() {
    // Reported as opaque whatever the bitmap's pixels are. Alpha and color filter are ignored.
    return PixelFormat.OPAQUE;
  }


  @Override
  public void draw(final Canvas canvas) {
    // A factor of 0 is skipped, since it would collapse the drawing. For example, 0.5 draws a
    // 200x100 bitmap as 100x50.
    int saveCount = canvas.save();
    if (finalScaleFactor != 0) {
      canvas.scale(finalScaleFactor, finalScaleFactor);
    }
    canvas.drawBitmap(bitmap, 0, 0, null);
    canvas.restoreToCount(saveCount);
  }
}
