/*
 * Fills an upward triangle in the given color: the apex is radius above (left, top), and the base
 * is radius below and twice radius wide. The Path from onSetup is reused and reset on each draw.
 */
package com.raltavio.backupandrestore.contactsbackuprestore.shaperipplelibrary.model;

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
	public void onDraw(Canvas canvas, int left, int top, float radius,
			int color, int frameRate, Paint paint) {
		// Truncated first, so a radius of 7.9 gives a length of 7.
		int length = (int) radius;
		path.moveTo(left, top - length);
		path.lineTo(left - length, top + length);
		path.lineTo(left + length, top + length);
		path.close();

		paint.setColor(color);
		canvas.drawPath(path, paint);
		path.reset();
	}
}
