/*
 * Draws a five-pointed star as one closed path of five crossing strokes, in the given color; the
 * star is as wide as radius and sits around (left, top). onSetup must run first to create the
 * Path, which is reused and reset after every draw.
 */
package com.raltavio.backupandrestore.contactsbackuprestore.shaperipplelibrary.model;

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
	public void onDraw(Canvas canvas, int left, int top, float radius,
			int color, int frameRate, Paint paint) {
		// Offsets are fractions of radius from this corner, so x runs from left - 0.5·radius to
		// left + 0.5·radius.
		float centerX = left - radius;
		float centerY = top - radius;

		path.moveTo(centerX + radius * 0.5f, centerY + radius * 0.84f);
		path.lineTo(centerX + radius * 1.5f, centerY + radius * 0.84f);
		path.lineTo(centerX + radius * 0.68f, centerY + radius * 1.45f);
		path.lineTo(centerX + radius * 1.0f, centerY + radius * 0.5f);
		path.lineTo(centerX + radius * 1.32f, centerY + radius * 1.45f);
		path.lineTo(centerX + radius * 0.5f, centerY + radius * 0.84f);
		path.close();

		paint.setColor(color);
		canvas.drawPath(path, paint);
		// Without the reset, the next frame would append to these points.
		path.reset();
	}
}
