/*
 * Draws a bitmap resource scaled into a square centred on (x, y) whose side is twice the truncated
 * halfWidth, applying only color1's alpha. onSetup decodes the bitmap and creates the reusable
 * Rect, so it must run before the first onDraw.
 */
package com.raltavio.backupandrestore.backupcontacts.shaperipplelibrary.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Image
 */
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
    public void onDraw(Canvas canvas, int x, int y, float halfWidth, int color1, int color2, Paint paint) {
        int i = (int) halfWidth;
        // The top byte of color1 becomes the paint alpha, e.g. 0x80FFFFFF gives 128; a null source
        // rect scales the whole bitmap into rect.
        paint.setAlpha((color1 >> 24) & 0xFF);
        rect.set(x - i, y - i, x + i, y + i);
        canvas.drawBitmap(bitmap, null, rect, paint);
    }
}
