/*
 * Draws a bitmap resource stretched into a square centred on the given point. The bitmap and
 * target rectangle are built in onSetup, so onSetup must run before the first onDraw or rect and
 * bitmap are still null. Only the alpha byte of the colour is applied, so the image keeps its own
 * colours and only fades.
 */
package com.raltavio.backupandrestore.contactbackupbackup.shaperipplelibrary.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class Image extends BaseShape {

    /**
     * Resource id of the drawable, fixed at construction and decoded once in onSetup.
     */
    private final int bitmapResource;
    private Bitmap bitmap;
    private Rect rect;

    public Image(int bitmapResource){
        this.bitmapResource = bitmapResource;
    }

    @Override
    public void onSetup(Context context, Paint paint) {
        this.rect = new Rect();
        this.bitmap = BitmapFactory.decodeResource(context.getResources(), bitmapResource);

    }

    @Override
    public void onDraw(Canvas canvas, int positionX, int positionY, float size, int color, int index, Paint paint) {
        // Despite the name this is the full size, truncated, so the square is 2 * size wide; size
        // 12.7 gives 12 and a 24 by 24 square.
        int halfSize = (int) size;
        // Takes the top byte of the ARGB colour: 0x80FFFFFF gives 0x80, which is 128.
        int alpha = (color >> 24) & 0xFF;

        paint.setAlpha(alpha);

        rect.set(positionX - halfSize, positionY - halfSize, positionX + halfSize, positionY + halfSize);

        // A null source rectangle scales the whole bitmap into rect.
        canvas.drawBitmap(bitmap, null, rect, paint);

    }
}
