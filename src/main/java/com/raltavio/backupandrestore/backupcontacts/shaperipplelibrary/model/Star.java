/*
 * Draws a five-pointed star centred on (x, y) in color1. It uses a Path created in onSetup, which
 * must therefore run first, and resets that Path after each draw so points never pile up across
 * frames.
 */
package com.raltavio.backupandrestore.backupcontacts.shaperipplelibrary.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Star
 */
public class Star extends BaseShape {

    private Path path;

    @Override
    public void onSetup(Context context, Paint paint) {
        path = new Path();
    }

    @Override
    public void onDraw(Canvas canvas, int x, int y, float halfWidth, int color1, int color2, Paint paint) {
        float left = x - halfWidth;
        float top = y - halfWidth;

        // Vertices are fractions of halfWidth measured from the box's top-left corner; with x = y
        // = 100 and halfWidth = 40 the first point is (80, 93.6), and the star spans only x ±
        // halfWidth/2.
        path.moveTo(left + halfWidth * 0.5f, top + halfWidth * 0.84f);
        path.lineTo(left + halfWidth * 1.5f, top + halfWidth * 0.84f);
        path.lineTo(left + halfWidth * 0.68f, top + halfWidth * 1.45f);
        path.lineTo(left + halfWidth * 1.0f, top + halfWidth * 0.5f);
        path.lineTo(left + halfWidth * 1.32f, top + halfWidth * 1.45f);
        path.lineTo(left + halfWidth * 0.5f, top + halfWidth * 0.84f);
        path.close();

        paint.setColor(color1);
        // 绘制星形
        canvas.drawPath(path, paint);
        path.reset();

    }
}
