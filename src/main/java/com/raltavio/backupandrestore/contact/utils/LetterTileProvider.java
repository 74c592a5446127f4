/*
 * Draws contact avatar bitmaps: a background color chosen by hashing a key into the
 * letter_tile_colors resource array, with either uppercased text or an image centered on it. One
 * Canvas, TextPaint, Rect and one-slot string array are created once and reused by every call, so
 * calls change shared paint state and should not overlap; getLetterTile resets the typeface and
 * color that getLetterOnly changes. Each call returns a new ARGB_8888 bitmap of the requested
 * size.
 */
package com.raltavio.backupandrestore.contact.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.raltavio.backupandrestore.contact.R;

public class LetterTileProvider {

    /**
     * pickColor takes hash values modulo this count, so the colors array needs at least this many
     * entries; a missing index yields black.
     */
    private static final int NUM_OF_TILE_COLORS = 8;
    private final TextPaint mPaint = new TextPaint();
    private final Rect mBounds = new Rect();
    private final Canvas mCanvas = new Canvas();
    private final String[] mFirstChar = new String[1];
    private final TypedArray mColors;
    private final int mTileLetterFontSize;
    private final Bitmap mDefaultBitmap;
    private final Context mContext;


    public LetterTileProvider(Context context) {
        final Resources res = context.getResources();
        mContext = context;

        mPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Align.CENTER);
        mPaint.setAntiAlias(true);

        mColors = res.obtainTypedArray(R.array.letter_tile_colors);

        mTileLetterFontSize = res.getDimensionPixelSize(R.dimen.tile_letter_font_size);

        mDefaultBitmap = BitmapFactory.decodeResource(res, R.drawable.user_thumb);
    }

    /**
     * Both branches draw the whole uppercased displayName, not just one character. The baseline is
     * the vertical center plus half the text height: for height 100 with bounds top -30 and bottom
     * 0, y = 50 + 15 = 65; x is the horizontal center because the paint aligns text to the center.
     */
    public Bitmap getLetterTile(String displayName, String key, int width, int height) {
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        final Canvas c = mCanvas;
        c.setBitmap(bitmap);
        c.drawColor(pickColor(key));
        // Resetting typeface and color undoes what getLetterOnly leaves on the shared paint.
        mPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        mPaint.setColor(Color.WHITE);
        int x;
        int y;
        if (displayName.length() == 1) {
            mFirstChar[0] = displayName.toUpperCase();
            mPaint.setTextSize(mTileLetterFontSize);
            mPaint.getTextBounds(mFirstChar[0], 0, displayName.length(), mBounds);
            y = 0 + height / 2 + (mBounds.bottom - mBounds.top) / 2;
            x = 0 + width / 2;
            c.drawText(mFirstChar[0], 0, displayName.length(), x, y, mPaint);
        } else {
            mFirstChar[0] = displayName.toUpperCase();
            mPaint.setTextSize(mTileLetterFontSize);
            mPaint.getTextBounds(mFirstChar[0], 0, displayName.length(), mBounds);
            y = 0 + height / 2 + (mBounds.bottom - mBounds.top) / 2;
            x = 0 + width / 2;

            c.drawText(mFirstChar[0], 0, displayName.length(), x, y, mPaint);
        }
        return bitmap;
    }

    /**
     * Draws black text on a transparent bitmap with no background color, loading the font named by
     * the font_helvetica_neue_regular string from assets/fonts on every call; the typeface and
     * color it sets stay on the shared paint.
     */
    public Bitmap getLetterOnly(String displayName, int textSize, int width, int height) {
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        final Canvas c = mCanvas;
        c.setBitmap(bitmap);
        mFirstChar[0] = displayName.toUpperCase();
        mPaint.setTextSize(textSize);
        Typeface font = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + mContext.getResources().getString(R.string.font_helvetica_neue_regular));
        mPaint.setTypeface(font);
        mPaint.setColor(mContext.getResources().getColor(R.color.black));
        mPaint.getTextBounds(mFirstChar[0], 0, displayName.length(), mBounds);
        int y = 0 + height / 2 + (mBounds.bottom - mBounds.top) / 2;
        int x = 0 + width / 2;
        c.drawText(mFirstChar[0], 0, displayName.length(), x, y, mPaint);
        return bitmap;
    }

    public Bitmap getImageTile(String key, int width, int height) {
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        final Canvas c = mCanvas;
        c.setBitmap(bitmap);
        c.drawColor(pickColor(key));
        // Centering offsets are half the size difference: a 120-pixel canvas and an 80-pixel image
        // give (120 - 80) / 2 = 20; a larger image gets negative offsets and is clipped evenly on
        // both sides.
        c.drawBitmap(mDefaultBitmap, (c.getWidth() - mDefaultBitmap.getWidth()) / 2, (c.getHeight() - mDefaultBitmap.getHeight()) / 2, null);
        return bitmap;
    }

    /**
     * Same centering as the key-based overload, but the background color and image come from the
     * caller.
     */
    public Bitmap getImageTile(int width, int height, int color, Bitmap imgBitmap) {
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        final Canvas c = mCanvas;
        c.setBitmap(bitmap);
        c.drawColor(color);
        c.drawBitmap(imgBitmap, (c.getWidth() - imgBitmap.getWidth()) / 2, (c.getHeight() - imgBitmap.getHeight()) / 2, null);
        return bitmap;
    }

    /**
     * @param key The key used to generate the tile color
     * @return A new or previously chosen color used as the tile background color
     */
    private int pickColor(String key) {
        // String.hashCode() is not supposed to change across java versions, so
        // this should guarantee the same key always maps to the same color
        final int color = Math.abs(key.hashCode()) % NUM_OF_TILE_COLORS;
        // For example a key of a hashes to 97, and 97 % 8 = 1. Math.abs(Integer.MIN_VALUE) stays
        // negative, but that value's remainder by 8 is 0, so the index always falls in 0 to 7.
        return mColors.getColor(color, Color.BLACK);
    }

    /**
     * Checks only the ASCII ranges, so accented letters such as é and digits from other scripts
     * return false.
     */
    public static boolean isEnglishLetterOrDigit(char c) {
        return 'A' <= c && c <= 'Z' || 'a' <= c && c <= 'z' || '0' <= c && c <= '9';
    }
}
