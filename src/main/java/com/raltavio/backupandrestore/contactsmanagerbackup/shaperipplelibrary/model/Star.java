/*
 * Draws a filled five-point star inside the square of side 2*radius centered on the point, tracing
 * it into one Path created in onSetup, so onSetup must run before onDraw.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.shaperipplelibrary.model;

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
    public void onDraw(Canvas canvas, int centerX, int centerY, float radius, int color, int diameter, Paint paint) {
        float left = centerX - radius;
        float top = centerY - radius;
        // Points are fractions of the radius measured from the bounding square's top-left corner;
        // the top tip at (left + radius, top + 0.5*radius) sits half a radius above the center.
        path.moveTo(left + 0.5f * radius, top + 0.84f * radius);
        path.lineTo(left + 1.5f * radius, top + 0.84f * radius);
        path.lineTo(left + 0.68f * radius, top + 1.45f * radius);
        path.lineTo(left + 1.0f * radius, top + 0.5f * radius);
        path.lineTo(left + 1.32f * radius, top + 1.45f * radius);
        path.lineTo(left + 0.5f * radius, top + 0.84f * radius);
        path.close();
        paint.setColor(color);
        canvas.drawPath(path, paint);
        // The same Path is reused each frame, so without this reset every new star would be
        // appended to the earlier ones.
        path.reset();
    }
}
