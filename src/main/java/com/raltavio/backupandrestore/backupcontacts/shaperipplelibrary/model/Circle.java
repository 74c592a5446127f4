/*
 * Draws a circle of radius halfWidth centred on (x, y) in color1 with the caller's paint; onSetup
 * is empty because the shape keeps nothing between draws.
 */
package com.raltavio.backupandrestore.backupcontacts.shaperipplelibrary.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 表示圆形
 */
public class Circle extends BaseShape {

    @Override
    public void onSetup(Context context, Paint paint) {

    }

    @Override
    public void onDraw(Canvas canvas, int x, int y, float halfWidth1, int color1, int color2,
                       Paint paint) {
        paint.setColor(color1);
        canvas.drawCircle(x, y, halfWidth1, paint);
    }

}
