/*
 * Fills a square whose side is twice the radius, centred on (left, top), in the given color. It
 * reuses one Rect that onSetup creates, so onSetup must run first.
 */
package com.raltavio.backupandrestore.contactsbackuprestore.shaperipplelibrary.model;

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
	public void onDraw(Canvas canvas, int left, int top, float radius,
			int color, int frameRate, Paint paint) {
		// Each edge is cast separately: radius 4.5 at x 10 gives left 5 and right 14.
		rect.left = (int) (left - radius);
		rect.right = (int) (left + radius);
		rect.top = (int) (top - radius);
		rect.bottom = (int) (top + radius);

		paint.setColor(color);
		canvas.drawRect(rect, paint);
	}

}
