/*
 * Draws a filled triangle with its apex above the centre and its base below it, using one reused
 * path. The path comes from onSetup and is reset after each draw.
 */
package com.raltavio.backupandrestore.contactbackupbackup.shaperipplelibrary.model;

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
    public void onDraw(Canvas canvas, int positionX, int positionY, float size, int color, int index, Paint paint) {

        // The size is truncated before use, so 7.9 gives 7 and a triangle 14 wide and 14 tall.
        int halfSize = (int) size;


        path.moveTo(positionX, positionY - halfSize);
        path.lineTo(positionX - halfSize, positionY + halfSize);
        path.lineTo(positionX + halfSize, positionY + halfSize);
        path.close();

        paint.setColor(color);

        canvas.drawPath(path, paint);

        // Clears the path so the next draw does not include this triangle.
        path.reset();

    }
}
