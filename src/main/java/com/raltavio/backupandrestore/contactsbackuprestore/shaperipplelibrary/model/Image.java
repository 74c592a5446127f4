/*
 * Draws a bitmap resource stretched into a square whose side is twice the radius, centred on
 * (left, top), using only the alpha byte of color for transparency. onSetup decodes the bitmap and
 * creates the reused Rect, so it must run before onDraw.
 */
package com.raltavio.backupandrestore.contactsbackuprestore.shaperipplelibrary.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class Image extends BaseShape {

	private final int bitmapResource;
	private Bitmap bitmap;
	private Rect rect;

	public Image(int bitmapResource) {
		this.bitmapResource = bitmapResource;
	}

	@Override
	public void onSetup(Context context, Paint paint) {
		rect = new Rect();
		bitmap = BitmapFactory.decodeResource(context.getResources(),
				bitmapResource);
	}

	@Override
	public void onDraw(Canvas canvas, int left, int top, float radius,
			int color, int frameRate, Paint paint) {
		// Truncated, so a radius of 10.7 gives a 20-pixel square.
		int halfWidth = (int) radius;
		// use the alpha channel of the color
		int alpha = color >> 24 & 0xFF;
		paint.setAlpha(alpha);
		rect.set(left - halfWidth, top - halfWidth, left + halfWidth, top
				+ halfWidth);
		canvas.drawBitmap(bitmap, null, rect, paint);
	}
}
