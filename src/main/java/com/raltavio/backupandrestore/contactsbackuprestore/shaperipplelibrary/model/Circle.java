/*
 * Fills a circle of the given radius and color centred on the (left, top) point; it keeps no
 * per-instance state, so onSetup has nothing to prepare.
 */
package com.raltavio.backupandrestore.contactsbackuprestore.shaperipplelibrary.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class Circle extends BaseShape {

	@Override
	public void onSetup(Context context, Paint paint) {

	}

	@Override
	public void onDraw(Canvas canvas, int left, int top, float radius,
			int color, int frameRate, Paint paint) {
		int centerX = left;
		int centerY = top;

		paint.setColor(color);
		canvas.drawCircle(centerX, centerY, radius, paint);
	}

}
