/*
 * Draws an upright triangle in color1 inside the square of half-side (int) halfWidth around (x,
 * y), rebuilding the Path made in onSetup on each call and resetting it afterwards.
 */
package com.raltavio.backupandrestore.backupcontacts.shaperipplelibrary.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Triangle
 */
public class Triangle extends BaseShape {

    private Path path;

    @Override
    public void onSetup(Context context, Paint paint) {
        path = new Path();
    }

    @Override
    public void onDraw(Canvas canvas, int x, int y, float halfWidth, int color1, int color2, Paint paint) {
        int i = (int) halfWidth;
        // With i = 10 at (50, 50) the apex is (50, 40) and the base runs from (40, 60) to (60,
        // 60).
        path.moveTo(x, y - i);
        path.lineTo(x - i, y + i);
        path.lineTo(x + i, y + i);
        path.close();

        paint.setColor(color1);
        // 绘制三角形
        canvas.drawPath(path, paint);
        path.reset();

    }
}
