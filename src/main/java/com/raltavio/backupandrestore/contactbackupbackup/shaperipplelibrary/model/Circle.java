/*
 * Draws a filled circle centred on the given point, with the size used as the radius and the paint
 * recoloured each call; setup has nothing to prepare.
 */
package com.raltavio.backupandrestore.contactbackupbackup.shaperipplelibrary.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class Circle extends BaseShape {
    @Override
    public void onSetup(Context context, Paint paint) {

    }

    @Override
    public void onDraw(Canvas canvas, int positionX, int positionY, float size, int color, int index, Paint paint) {
        paint.setColor(color);
        canvas.drawCircle(positionX, positionY, size, paint);
    }
}
