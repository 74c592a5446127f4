/*
 * Draws a five-point star as a closed path through points placed at fractions of the radius inside
 * the box around the center. onSetup creates the path, which each onDraw builds, fills and then
 * resets.
 */
package com.raltavio.backupandrestore.callloghistoryandbackup.shaperipplelibrary.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class Star extends BaseShape {
  /** The Pentagram path */
  private Path path;

  @Override
  public void onSetup(Context context, Paint paint) {
    this.path = new Path();
  }

  @Override
  public void onDraw(Canvas canvas, int centerX, int centerY, float radius, int color,
      int contentColor, Paint paint) {
    float startX = centerX - radius;
    float startY = centerY - radius;
    // Offsets are fractions of the radius from the box's top-left corner, so the star spans only
    // centerX ± 0.5r. With radius 10 at (50,50), the first point is (45, 48.4).
    path.moveTo(startX + radius * 0.5f, startY + radius * 0.84f);
    path.lineTo(startX + radius * 1.5f, startY + radius * 0.84f);
    path.lineTo(startX + radius * 0.68f, startY + radius * 1.45f);
    path.lineTo(startX + radius * 1.0f, startY + radius * 0.5f);
    path.lineTo(startX + radius * 1.32f, startY + radius * 1.45f);
    path.lineTo(startX + radius * 0.5f, startY + radius * 0.84f);
    path.close();

    paint.setColor(color);
    canvas.drawPath(path, paint);
    // Resetting keeps the next call from appending to this outline.
    path.reset();
  }

}
