/*
 * Draws an axis-aligned square centred on (x, y) in color1, reusing a Rect that onSetup creates,
 * so onSetup must run before onDraw.
 */
package com.raltavio.backupandrestore.backupcontacts.shaperipplelibrary.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Square
 */
public class Square extends BaseShape {

    private Rect rect;

    @Override
    public void onSetup(Context context, Paint paint) {
        rect = new Rect();
    }

    @Override
    public void onDraw(Canvas canvas, int x, int y, float halfWidth, int color1, int color2, Paint paint) {
        // Each edge is cast to int after adding, so x = 10 with halfWidth = 2.5 gives left 7 and
        // right 12.
        rect.left = (int) (x - halfWidth);
        rect.right = (int) (x + halfWidth);
        rect.top = (int) (y - halfWidth);
        rect.bottom = (int) (y + halfWidth);

        paint.setColor(color1);
        // 绘制矩形
        canvas.drawRect(rect, paint);

    }
}
