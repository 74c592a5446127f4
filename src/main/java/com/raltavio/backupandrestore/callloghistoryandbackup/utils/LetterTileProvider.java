/*
 * Renders avatar bitmaps of a requested size: a string in white over a background color derived
 * from a key, a string in black with no background, or an image centered over a colored
 * background. Every method retargets one shared Canvas and reuses one TextPaint and Rect, so calls
 * from several threads at once would draw into each other's bitmaps. Background colors come from
 * R.array.letter_tile_colors, picked by the key's hash, so the same key always gets the same
 * color.
 */
package com.raltavio.backupandrestore.callloghistoryandbackup.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.raltavio.backupandrestore.callloghistoryandbackup.R;

/**
 * Draws letter and image tiles used as default contact avatars.
 */
public class LetterTileProvider {

    /**
     * The number of tiles to display in random shading
     */
    private static final int NUM_OF_TILE_COLORS = 8;

    /**
     * Paint, bounds and canvas are reused across calls instead of being allocated for each tile.
     */
    private final TextPaint mPaint = new TextPaint();
    private final Rect mBounds = new Rect();
    private final Canvas mCanvas = new Canvas();
    private final TypedArray mColors;
    private final Bitmap mDefaultBitmap;
    private final Context mContext;

    /**
     * One-element holder for the upper-cased text being drawn.
     */
    private final String[] mFirstChar = new String[1];

    private final int mTileLetterFontSize;

    public LetterTileProvider(Context context) {
        final Resources resources = context.getResources();
        mContext = context;
        mPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setAntiAlias(true);
        mColors = resources.obtainTypedArray(R.array.letter_tile_colors);
        mTileLetterFontSize = resources.getDimensionPixelSize(R.dimen.tile_letter_font_size);
        mDefaultBitmap = BitmapFactory.decodeResource(resources, R.drawable.user_thumb);
    }


    public Bitmap getLetterTile(String letter, final String key, final int width, final int height) {
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        final Canvas c = mCanvas;
        c.setBitmap(bitmap);
        c.drawColor(pickColor(key));
        // Typeface and color are reset on every call because getLetterOnly changes both on the
        // shared paint.
        mPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        mPaint.setColor(Color.WHITE);
        // Both branches draw the whole upper-cased string, so "ab" is drawn as "AB".
        if (letter.length() == 1) {
            // Draw letter tile.
            String ll = letter.toUpperCase();
            mFirstChar[0] = ll;
            mPaint.setTextSize(mTileLetterFontSize);
            mPaint.getTextBounds(mFirstChar[0], 0, letter.length(), mBounds);
            // The baseline sits half the text height below center: for height 100 and text bounds
            // 40 pixels tall, y = 50 + 20 = 70, so the glyphs span roughly 30 to 70.
            c.drawText(mFirstChar[0], 0, letter.length(), width / 2, height / 2
                    + (mBounds.bottom - mBounds.top) / 2, mPaint);
        } else {
            String ll = letter.toUpperCase();
            mFirstChar[0] = ll;
            mPaint.setTextSize(mTileLetterFontSize);
            mPaint.getTextBounds(mFirstChar[0], 0, letter.length(), mBounds);
            c.drawText(mFirstChar[0], 0, letter.length(), width / 2, height / 2
                    + (mBounds.bottom - mBounds.top) / 2, mPaint);
        }
        return bitmap;
    }

    public Bitmap getLetterOnly(String key, int size, final int width, final int height) {
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        final Canvas c = mCanvas;
        c.setBitmap(bitmap);

        // Draw letter tile.
        mFirstChar[0] = key.toUpperCase();

        mPaint.setTextSize(size);

        // The typeface is loaded from the assets on each call, using the font file name stored in
        // the string resource.
        Typeface face = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + mContext.getResources().getString(R.string.font_helvetica_neue_regular));
        mPaint.setTypeface(face);

        // Unlike getLetterTile, no background is drawn, so black text sits on a transparent
        // bitmap.
        mPaint.setColor(mContext.getResources().getColor(R.color.black));

        mPaint.getTextBounds(mFirstChar[0], 0, key.length(), mBounds);
        c.drawText(mFirstChar[0], 0, key.length(), width / 2, height / 2 + (mBounds.bottom - mBounds.top) / 2, mPaint);

        return bitmap;
    }

    public Bitmap getImageTile(String key, final int width, final int height) {
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        final Canvas c = mCanvas;
        c.setBitmap(bitmap);
        c.drawColor(pickColor(key));
        // Draw the default image tile on top of the colored tile background.
        final int left = (c.getWidth() - mDefaultBitmap.getWidth()) / 2;
        final int top = (c.getHeight() - mDefaultBitmap.getHeight()) / 2;
        c.drawBitmap(mDefaultBitmap, left, top, null);

        return bitmap;
    }

    public Bitmap getImageTile(final int width, final int height, final int color, Bitmap bitmap) {
        final Bitmap bitmap1 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        final Canvas c = mCanvas;
        c.setBitmap(bitmap1);
        c.drawColor(color);
        // Draw the given bitmap centered on top of the colored tile background.
        final int left = (c.getWidth() - bitmap.getWidth()) / 2;
        final int top = (c.getHeight() - bitmap.getHeight()) / 2;
        c.drawBitmap(bitmap, left, top, null);

        return bitmap1;
    }

    private int pickColor(String key) {
        // String.hashCode() is not supposed to change across java versions, so
        // this should guarantee the same key always maps to the same color
        final int color = Math.abs(key.hashCode()) % NUM_OF_TILE_COLORS;
        return mColors.getColor(color, Color.BLACK);
    }

    public static boolean isEnglishLetterOrDigit(char c) {
        // Returns true only for ASCII A–Z and a–z; digits and all other characters give false.
        return 'A' <= c && c <= 'Z' || 'a' <= c && c <= 'z';
    }
}
