/*
 * Draws a ripple shape as a drawable resource bitmap, scaled into the square that bounds the
 * ripple's circle. onSetup decodes the bitmap and allocates the reusable rectangle, so it must run
 * before any onDraw.
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.shaperipplelibrary.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class Image extends BaseShape {

  private final int bitmapResource;
  private Rect rect;
  private Bitmap bitmap;

  public Image(int bitmapResource) {
    this.bitmapResource = bitmapResource;
  }

  @Override public void onSetup(Context context, Paint paint) {
    rect = new Rect();
    bitmap = BitmapFactory.decodeResource(context.getResources(), bitmapResource);
  }

  @Override public void onDraw(Canvas canvas, int x, int y, float radius, int color, int alpha,
      Paint paint) {
    int intRadius = (int) radius;
    // Only the top byte of color is used, as the paint's alpha; 0x80FF0000 gives 128.
    paint.setAlpha((color >> 24) & 0xFF);
    rect.set(x - intRadius, y - intRadius, x + intRadius, y + intRadius);
    canvas.drawBitmap(bitmap, null, rect, paint);
  }
}
