/*
 * Draws a bitmap resource scaled into the square that bounds a circle of the given radius, faded
 * by the alpha of the given color. onSetup decodes the bitmap and creates the reusable rect, so it
 * must run before any onDraw.
 */
package com.raltavio.backupandrestore.callloghistoryandbackup.shaperipplelibrary.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class Image extends BaseShape {
 private Bitmap bitmap;

 private Rect rect;

 private final int bitmapResource;

 public Image(int bitmapResource) {
  this.bitmapResource = bitmapResource;
 }

 @Override
 public void onSetup(Context context, Paint paint) {
  rect = new Rect();
  bitmap = BitmapFactory.decodeResource(context.getResources(), this.bitmapResource);
 }

 @Override
 public void onDraw(Canvas canvas, int centerX, int centerY, float radius, int color,
   int contentColor, Paint paint) {
  final int radiusInt = (int) radius;

  // Only the top byte of the ARGB color is used, as alpha: 0x80FF0000 gives 128. The RGB part is
  // ignored.
  paint.setAlpha((color >> 24) & 0xFF);
  rect.set(centerX - radiusInt, centerY - radiusInt, centerX + radiusInt, centerY + radiusInt);
  // A null source rect draws the whole bitmap, stretched to fill rect.
  canvas.drawBitmap(bitmap, null, rect, paint);
 }
}
