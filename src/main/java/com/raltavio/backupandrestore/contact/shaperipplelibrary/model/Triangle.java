/*
 * Draws an upward-pointing triangle inside the square of side 2·radius around the centre, with its
 * apex at the top middle and its base along the bottom edge, in a reused Path.
 */
package com.raltavio.backupandrestore.contact.shaperipplelibrary.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class Triangle extends BaseShape {
    private Path path;

    @Override
    public void onSetup(Context context, Paint paint) {
        path = new Path();
    }

    @Override
    public void onDraw(Canvas canvas, int xCenter, int yCenter, float radius, int color, int alpha, Paint paint) {
        // Radius is truncated once, so all three vertices use the same whole-pixel offset.
        int int_radius = (int) radius;
        path.moveTo(xCenter, yCenter - int_radius);
        path.lineTo(xCenter - int_radius, yCenter + int_radius);
        path.lineTo(xCenter + int_radius, yCenter + int_radius);
        path.close();
        paint.setColor(color);
        canvas.drawPath(path, paint);
        // Clears the reused Path so the next call starts from an empty path.
        path.reset();
    }
}
