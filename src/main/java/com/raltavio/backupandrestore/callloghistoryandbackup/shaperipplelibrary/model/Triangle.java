/*
 * Draws an upward triangle in the box around the center, with the apex at the top middle and the
 * base along the bottom edge. onSetup creates the path, which onDraw reuses and resets after each
 * draw.
 */
package com.raltavio.backupandrestore.callloghistoryandbackup.shaperipplelibrary.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class Triangle extends BaseShape {
  private Path path;

  @Override
  public void onSetup(Context context, Paint paint) {
    this.path = new Path();
  }

  @Override
  public void onDraw(Canvas canvas, int centerX, int centerY, float radius, int color,
      int contentColor, Paint paint) {
    // The radius is truncated first, so 10.7 puts every vertex 10 pixels out.
    final int radiusInt = (int) radius;
    path.moveTo(centerX, centerY - radiusInt);
    path.lineTo(centerX - radiusInt, centerY + radiusInt);
    path.lineTo(centerX + radiusInt, centerY + radiusInt);
    path.close();

    paint.setColor(color);
    canvas.drawPath(path, paint);
    path.reset();
  }
}
