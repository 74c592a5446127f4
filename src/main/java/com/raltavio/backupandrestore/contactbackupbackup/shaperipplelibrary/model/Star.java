/*
 * Draws a five-pointed star as one closed path scaled by the size. The path is created in onSetup,
 * refilled in every onDraw, and reset after drawing so each call starts empty.
 */
package com.raltavio.backupandrestore.contactbackupbackup.shaperipplelibrary.model;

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
    public void onDraw(Canvas canvas, int positionX, int positionY, float size, int color, int index, Paint paint) {
        // The points are placed relative to the corner of a 2 * size box around the centre; with
        // centre (100,100) and size 10, minX is 90 and the first point is (95, 98.4).
        float minX = positionX - size;
        float minY = positionY - size;
        // The five points are joined in the order that skips every other tip, and the x offsets
        // 0.5 to 1.5 keep the star one size wide and centred on positionX.
        path.moveTo(minX + 0.5f * size, minY + 0.84f * size);
        path.lineTo(minX + 1.5f * size, minY + 0.84f * size);
        path.lineTo(minX + 0.68f * size, minY + 1.45f * size);
        path.lineTo(minX + 1.0f * size, minY + 0.5f * size);
        path.lineTo(minX + 1.32f * size, minY + 1.45f * size);
        path.lineTo(minX + 0.5f * size, minY + 0.84f * size);
        path.close();

        paint.setColor(color);

        canvas.drawPath(path, paint);

        // Without this reset the next call would append to the same path and draw every earlier
        // star again.
        path.reset();

    }

}
