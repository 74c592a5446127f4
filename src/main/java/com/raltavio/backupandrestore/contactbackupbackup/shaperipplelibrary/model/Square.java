/*
 * Draws a filled square centred on the given point, with the size as half the side length. The
 * rectangle is allocated once in onSetup and reused, so onSetup must run before onDraw.
 */
package com.raltavio.backupandrestore.contactbackupbackup.shaperipplelibrary.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class Square extends BaseShape {

    private Rect rect;

    @Override
    public void onSetup(Context context, Paint paint) {
        this.rect = new Rect();

    }

    @Override
    public void onDraw(Canvas canvas, int positionX, int positionY, float size, int color, int index, Paint paint) {

        // Each edge is computed in float and then truncated: position 10 and size 2.5 give left 7
        // and right 12, a width of 5.
        rect.left = (int) (positionX - size);
        rect.right = (int) (positionX + size);
        rect.top = (int) (positionY - size);
        rect.bottom = (int) (positionY + size);

        paint.setColor(color);

        canvas.drawRect(rect, paint);

    }
}
