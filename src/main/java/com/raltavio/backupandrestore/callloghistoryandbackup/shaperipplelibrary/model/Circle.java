/*
 * Draws a circle of the given radius around the center in the given color, using the caller's
 * paint. It needs no setup, so onSetup is empty.
 */
package com.raltavio.backupandrestore.callloghistoryandbackup.shaperipplelibrary.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class Circle extends BaseShape {

  @Override
  public void onDraw(Canvas canvas, int centerX, int centerY, float radius, int color,
      int contentColor, Paint paint) {
    paint.setColor(color);
    canvas.drawCircle(centerX, centerY, radius, paint);
  }

  @Override
  public void onSetup(Context context, Paint paint) {

  }
}
