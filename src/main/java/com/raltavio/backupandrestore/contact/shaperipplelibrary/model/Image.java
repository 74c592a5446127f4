/*
 * Draws a bitmap resource scaled into the square that bounds a circle of the given radius. onSetup
 * must run before onDraw, because it decodes the resource and allocates the Rect that every draw
 * reuses.
 */
package com.raltavio.backupandrestore.contact.shaperipplelibrary.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class Image extends BaseShape {
    private final int bitmapResource;
    private Bitmap bitmap;
    private Rect rect;

    public Image(int bitmapResource) {
        this.bitmapResource = bitmapResource;
    }

    @Override
    public void onSetup(Context context, Paint paint) {
        rect = new Rect();
        bitmap = BitmapFactory.decodeResource(context.getResources(), bitmapResource);
    }

    @Override
    public void onDraw(Canvas canvas, int xCenter, int yCenter, float radius, int color, int alpha, Paint paint) {
        // Radius is truncated before the edges are computed, so radius 10.7 gives a square 20
        // pixels wide.
        int left = xCenter - (int) radius;
        int top = yCenter - (int) radius;
        int right = xCenter + (int) radius;
        int bottom = yCenter + (int) radius;
        // Opacity comes from the top byte of color, not from the alpha argument: 0x80FF0000 gives
        // 128.
        int bitmapAlpha = (color >> 24) & 0xFF;
        paint.setAlpha(bitmapAlpha);
        rect.set(left, top, right, bottom);
        // A null source rectangle means the whole bitmap is stretched to fill rect.
        canvas.drawBitmap(bitmap, null, rect, paint);
    }
}
