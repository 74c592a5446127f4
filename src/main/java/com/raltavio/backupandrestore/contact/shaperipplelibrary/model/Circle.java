/*
 * Draws a circle centred on the given point with the passed Paint in the given colour. Setup is
 * empty, and the alpha argument is never read.
 */
package com.raltavio.backupandrestore.contact.shaperipplelibrary.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class Circle extends BaseShape {
    @Override
    public void onSetup(Context context, Paint paint) {
    }

    @Override
    public void onDraw(Canvas canvas, int xCenter, int yCenter, float radius, int color, int alpha, Paint paint) {
        paint.setColor(color);
        canvas.drawCircle(xCenter, yCenter, radius, paint);
    }
}
