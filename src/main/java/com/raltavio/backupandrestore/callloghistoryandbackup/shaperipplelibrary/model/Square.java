/*
 * Draws an axis-aligned square whose side is twice the radius, centered on the given point.
 * onSetup creates the rect that onDraw refills on each call, so onSetup must come first.
 */
package com.raltavio.backupandrestore.callloghistoryandbackup.shaperipplelibrary.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class Square extends BaseShape {

  private Rect rect;

  @Override
  public void onSetup(Context context, Paint paint) {
    this.rect = new Rect();
  }

  @Override
  public void onDraw(Canvas canvas, int centerX, int centerY, float radius, int color,
      int contentColor, Paint paint) {
    // Each edge is cast after the float math, which truncates toward zero. With center 50 and
    // radius 10.5, left is 39 and right is 60.
    rect.left = (int) (centerX - radius);
    rect.right = (int) (centerX + radius);
    rect.top = (int) (centerY - radius);
    rect.bottom = (int) (centerY + radius);
    paint.setColor(color);
    canvas.drawRect(rect, paint);
  }
}
