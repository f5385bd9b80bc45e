/*
 * Draws a white, anti-aliased chevron pointing right inside its intrinsic bounds, which stay 0 by
 * 0 until the setters are called.
 */
package com.norverix.android.viewfinder.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class CaretDrawable extends Drawable {
  private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG) {{
    setColor(Color.WHITE);
    setStrokeWidth(5);
  }};

  private int intrinsicWidth;
  private int intrinsicHeight;

  @Override
  public void draw(Canvas canvas) {
    // Both strokes meet at half width and half height, so a 20 by 40 size gives lines
    // (0,0)-(10,20) and (0,40)-(10,20).
    canvas.drawLine(0, 0, getIntrinsicWidth() / 2, getIntrinsicHeight() / 2, paint);
    canvas.drawLine(0, getIntrinsicHeight(), getIntrinsicWidth() / 2, getIntrinsicHeight() / 2, paint);
  }

  public void setIntrinsicWidth(int intrinsicWidth) {
    this.intrinsicWidth = intrinsicWidth;
  }

  @Override
  public int getIntrinsicWidth() {
    return intrinsicWidth;
  }

  public void setIntrinsicHeight(int intrinsicHeight) {
    this.intrinsicHeight = intrinsicHeight;
  }

  @Override
  public int getIntrinsicHeight() {
    return intrinsicHeight;
  }

  /**
   * Alpha and color filter are ignored, so the caret always draws in the paint's white.
   */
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
    return PixelFormat.UNKNOWN;
  }
}
