/*
 * Draws a ripple shape as a circle centred on the given point, using the caller's paint with its
 * colour replaced; it needs no setup state.
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.shaperipplelibrary.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class Circle extends BaseShape {

  @Override public void onSetup(Context context, Paint paint) {

  }

  @Override public void onDraw(Canvas canvas, int x, int y, float radius, int color, int extra,
      Paint paint) {
    paint.setColor(color);
    canvas.drawCircle(x, y, radius, paint);
  }
}
