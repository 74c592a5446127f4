/*
 * Draws a ripple shape as an upward-pointing triangle, building it in one Path that is reused
 * across frames.
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.shaperipplelibrary.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class Triangle extends BaseShape {

  private Path path;

  @Override public void onSetup(Context context, Paint paint) {
    path = new Path();
  }

  @Override
  public void onDraw(Canvas canvas, int mX, int mY, float mCurrentRadius, int mCurrentColor,
      int extra, Paint paint) {
    int intRadius = (int) mCurrentRadius;
    // The apex sits radius above the centre and the base radius below it, 2·radius wide; radius 10
    // at (50,50) gives (50,40), (40,60) and (60,60).
    path.moveTo(mX, mY - intRadius);
    path.lineTo(mX - intRadius, mY + intRadius);
    path.lineTo(mX + intRadius, mY + intRadius);
    path.close();

    paint.setColor(mCurrentColor);
    canvas.drawPath(path, paint);
    // Reset so the next call starts from an empty path.
    path.reset();
  }
}
