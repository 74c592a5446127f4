/*
 * Draws a ripple shape as an axis-aligned square whose half-side is the radius, reusing one Rect
 * that onSetup allocates.
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.shaperipplelibrary.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class Square extends BaseShape {

  private Rect rect;

  @Override public void onSetup(Context context, Paint paint) {
    rect = new Rect();
  }

  @Override public void onDraw(Canvas canvas, int x, int y, float radius, int color,
      int someColor, Paint paint) {

    // Edges are truncated toward zero; x 100 and radius 10.6 give left 89 and right 110.
    rect.left = (int) (x - radius);
    rect.right = (int) (x + radius);
    rect.top = (int) (y - radius);
    rect.bottom = (int) (y + radius);
    paint.setColor(color);
    canvas.drawRect(rect, paint);
  }
}
