package com.norverix.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A small triangle that points down, or up once inverted. FiltersBinder flips it when the filter
 * popup opens and again when it closes.
 */
public class InvertingArrow extends View {

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Path path = new Path();
  private boolean inverted;

  public InvertingArrow(Context context) {
    this(context, null);
  }

  public InvertingArrow(Context context, AttributeSet attrs) {
    super(context, attrs);
    paint.setColor(Color.DKGRAY);
  }

  /**
   * Toggles the arrow between down and up.
   */
  public void invertArrow() {
    inverted = !inverted;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    float w = getWidth();
    float h = getHeight();
    path.reset();
    if (inverted) {
      path.moveTo(0, h);
      path.lineTo(w, h);
      path.lineTo(w / 2, 0);
    } else {
      path.moveTo(0, 0);
      path.lineTo(w, 0);
      path.lineTo(w / 2, h);
    }
    path.close();
    canvas.drawPath(path, paint);
  }
}
