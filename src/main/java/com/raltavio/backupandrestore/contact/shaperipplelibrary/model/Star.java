/*
 * Draws a five-pointed star as one closed path, placed inside the square of side 2·radius around
 * the centre. The Path made in onSetup is reused and reset after each draw.
 */
package com.raltavio.backupandrestore.contact.shaperipplelibrary.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class Star extends BaseShape {
    private Path path;

    @Override
    public void onSetup(Context context, Paint paint) {
        path = new Path();
    }

    @Override
    public void onDraw(Canvas canvas, int xCenter, int yCenter, float radius, int color, int alpha, Paint paint) {
        // (x, y) is the top-left corner of that square, and each vertex is an offset in fractions
        // of radius from it, so the top point lies half a radius above the centre.
        float x = xCenter - radius;
        float y = yCenter - radius;
        path.moveTo(x + radius * 0.5f, y + radius * 0.84f);
        path.lineTo(x + radius * 1.5f, y + radius * 0.84f);
        path.lineTo(x + radius * 0.68f, y + radius * 1.45f);
        path.lineTo(x + radius * 1.0f, y + radius * 0.5f);
        path.lineTo(x + radius * 1.32f, y + radius * 1.45f);
        path.lineTo(x + radius * 0.5f, y + radius * 0.84f);
        path.close();
        paint.setColor(color);
        canvas.drawPath(path, paint);
        // Without this reset, the next draw would append its lines to the old path.
        path.reset();
    }
}
