/*
 * Circle shape for the ripple library: setup keeps no state, and each draw fills a circle of the
 * given radius at the center in the given color.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.shaperipplelibrary.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class Circle extends BaseShape {

    @Override
    public void onSetup(Context context, Paint paint) {

    }

    @Override
    public void onDraw(Canvas canvas, int centerX, int centerY, float radius, int color, int diameter, Paint paint) {
        paint.setColor(color);
        canvas.drawCircle(centerX, centerY, radius, paint);
    }
}
