/*
 * Draws a ripple shape as a five-pointed star, building the outline in one Path that is reused
 * across frames; onSetup must create it before onDraw.
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.shaperipplelibrary.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class Star extends BaseShape {

  private Path path;

  @Override public void onSetup(Context context, Paint paint) {
    path = new Path();
  }

  @Override public void onDraw(Canvas canvas, int x, int y, float radius, int color,
      int extra, Paint paint) {

    // cx and cy are the top-left of the square that bounds the circle. The star spans x ± radius/2
    // and runs from y − radius/2 to y + 0.45·radius, so it fills about half that square.
    float cx = x - radius;
    float cy = y - radius;

    path.moveTo(cx + (radius / 2), cy + radius * 0.84f);
    path.lineTo(cx + radius * 1.5f, cy + radius * 0.84f);
    path.lineTo(cx + radius * 0.68f, cy + radius * 1.45f);
    path.lineTo(cx + radius * 1.0f, (cy + radius / 2));
    path.lineTo(cx + radius * 1.32f, cy + radius * 1.45f);
    path.lineTo(cx + (radius / 2), cy + radius * 0.84f);
    path.close();

    paint.setColor(color);
    canvas.drawPath(path, paint);
    // Clearing the path keeps the next frame from adding its outline onto this one.
    path.reset();
  }
}
