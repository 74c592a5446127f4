/*
 * Draws a square of side twice the radius, centred on the given point. It reuses one Rect that is
 * created in onSetup, so onSetup must run first.
 */
package com.raltavio.backupandrestore.contact.shaperipplelibrary.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class Square extends BaseShape {
    private Rect rect;

    @Override
    public void onSetup(Context context, Paint paint) {
        rect = new Rect();
    }

    @Override
    public void onDraw(Canvas canvas, int xCenter, int yCenter, float radius, int color, int alpha, Paint paint) {
        // Each edge is truncated after the addition, so centre 10 and radius 2.5 give left 7 and
        // right 12.
        rect.left = (int) (xCenter - radius);
        rect.right = (int) (xCenter + radius);
        rect.top = (int) (yCenter - radius);
        rect.bottom = (int) (yCenter + radius);
        paint.setColor(color);
        canvas.drawRect(rect, paint);
    }
}
