/*
 * Draws a bitmap resource scaled into the square that bounds the ripple circle, in place of a
 * filled shape. onSetup must run before onDraw because it decodes the bitmap and creates the
 * reused Rect that onDraw fills.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.shaperipplelibrary.model;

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

    @Override
    public void onSetup(Context context, Paint paint) {
        rect = new Rect();
        bitmap = BitmapFactory.decodeResource(context.getResources(), bitmapResource);
    }

    @Override
    public void onDraw(Canvas canvas, int centerX, int centerY, float radius, int color, int diameter, Paint paint) {
        int r = (int) radius;
        // Only the alpha byte of the ARGB color is used, so the image fades with the ripple
        // without being tinted; e.g. 0x80FF0000 gives alpha 128.
        int alpha = (color >> 24) & 0xff;
        paint.setAlpha(alpha);
        rect.set(centerX - r, centerY - r, centerX + r, centerY + r);
        canvas.drawBitmap(bitmap, null, rect, paint);
    }
}
