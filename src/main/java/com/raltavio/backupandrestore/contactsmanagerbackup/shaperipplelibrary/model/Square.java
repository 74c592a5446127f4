/*
 * Draws a filled square whose half-side equals the ripple radius, reusing one Rect created in
 * onSetup, so onSetup must run before onDraw.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.shaperipplelibrary.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class Square extends BaseShape {
    private Rect rect;

    @Override
    public void onSetup(Context context, Paint paint) {
        rect = new Rect();
    }

    @Override
    public void onDraw(Canvas canvas, int centerX, int centerY, float radius, int color, int diameter, Paint paint) {
        // The float sums are truncated to int, e.g. center 100 and radius 10.7 give left 89 and
        // right 110.
        rect.left = (int) (centerX - radius);
        rect.right = (int) (centerX + radius);
        rect.top = (int) (centerY - radius);
        rect.bottom = (int) (centerY + radius);
        paint.setColor(color);
        canvas.drawRect(rect, paint);
    }
}
