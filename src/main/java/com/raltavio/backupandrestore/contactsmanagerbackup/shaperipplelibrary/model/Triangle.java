/*
 * Draws a filled triangle with its apex one radius above the center and its base along the bottom
 * of the bounding square, reusing the Path created in onSetup.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.shaperipplelibrary.model;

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
    public void onDraw(Canvas canvas, int centerX, int centerY, float radius, int color, int diameter, Paint paint) {
        int r = (int) radius;
        path.moveTo(centerX, centerY - r);
        path.lineTo(centerX - r, centerY + r);
        path.lineTo(centerX + r, centerY + r);
        path.close();
        paint.setColor(color);
        canvas.drawPath(path, paint);
        // Clears the reused path so the next frame does not add to this triangle.
        path.reset();
    }
}
