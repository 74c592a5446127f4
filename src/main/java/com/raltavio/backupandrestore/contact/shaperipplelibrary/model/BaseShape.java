package com.raltavio.backupandrestore.contact.shaperipplelibrary.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A shape that ShapeRipple draws for each ripple. ShapeRipple calls onSetup once before the first
 * onDraw, then onDraw for every ripple on every frame. The colour passed to onDraw already carries
 * the ripple's alpha in its top byte; alpha is the same value on its own.
 */
public abstract class BaseShape {

    public void onSetup(Context context, Paint paint) {
    }

    public abstract void onDraw(Canvas canvas, int xCenter, int yCenter, float radius, int color, int alpha, Paint paint);
}
