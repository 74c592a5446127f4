/*
 * Draws square contact avatars into new ARGB bitmaps: a background color is chosen from a resource
 * palette by hashing a key, and either centered uppercase text or a centered bitmap is drawn on
 * top. All drawing methods share one Canvas and one TextPaint held in fields and rebind the canvas
 * to each new bitmap, so calls on one instance must run one at a time, and each method sets the
 * paint properties it depends on. The same key always yields the same background, so a contact
 * keeps its color from call to call.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.utils;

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
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;

import com.raltavio.backupandrestore.contactsmanagerbackup.R;

public class LetterTileProvider {
    /**
     * Shared by every draw call; getLetterOnly switches it to an asset font and a black color,
     * which is why getLetterTile sets the typeface and color again on each call.
     */
    private final TextPaint mPaint = new TextPaint();
    private final TypedArray mColors;
    private final Bitmap mDefaultBitmap;
    private final int mTileLetterFontSize;
    private final Rect mBounds = new Rect();
    private final Canvas mCanvas = new Canvas();
    /**
     * Holds the whole uppercased string, not only its first character; both text methods draw all
     * of it.
     */
    private final String[] mFirstChar = new String[1];

    private final Context mContext;

    private static final int NUM_OF_TILE_COLORS = 8;

    public LetterTileProvider(Context context) {
        final Resources res = context.getResources();
        mContext = context;
        mPaint.setTypeface(Typeface.create("sans-serif-light",
                Typeface.NORMAL));
        mPaint.setColor(Color.WHITE);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setAntiAlias(true);

        mColors = res.obtainTypedArray(R.array.letter_tile_colors);
        mTileLetterFontSize = res
                .getDimensionPixelSize(R.dimen.tile_letter_font_size);
        // Decoded once here and reused by getImageTile(String, int, int) on every call.
        mDefaultBitmap = BitmapFactory.decodeResource(res,
                R.drawable.user_thumb);
    }

    public Bitmap getLetterTile(String string, String key, int width,
                                int height) {
        final Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        final Canvas c = mCanvas;
        c.setBitmap(bitmap);
        c.drawColor(pickColor(key));
        mPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        mPaint.setColor(Color.WHITE);

        if (string.length() == 1) {
            mFirstChar[0] = string.toUpperCase();
            mPaint.setTextSize(mTileLetterFontSize);
            mPaint.getTextBounds(mFirstChar[0], 0, string.length(), mBounds);
            // The CENTER alignment at width / 2 centers the text horizontally, and the baseline
            // sits half the text height below the middle: for height 100 and text bounds 40 pixels
            // tall, y = 50 + 20 = 70.
            c.drawText(mFirstChar[0], 0, string.length(), width / 2 + 0, height
                            / 2
                            + 0 + (mBounds.bottom - mBounds.top)
                            / 2,
                    mPaint);
        }else {

            mFirstChar[0] = string.toUpperCase();
            mPaint.setTextSize(mTileLetterFontSize);
            mPaint.getTextBounds(mFirstChar[0], 0, string.length(), mBounds);
            c.drawText(mFirstChar[0], 0, string.length(), width / 2 + 0, height
                            / 2
                            + 0 + (mBounds.bottom - mBounds.top)
                            / 2,
                    mPaint);
        }
        return bitmap;
    }

    public Bitmap getLetterOnly(String string, int textSize, int width,
                                int height) {
        final Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        final Canvas c = mCanvas;
        c.setBitmap(bitmap);

        mFirstChar[0] = string.toUpperCase();
        mPaint.setTextSize(textSize);
        // The font is loaded from assets/fonts on every call, using the file name stored in a
        // string resource.
        Typeface font = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + mContext.getResources().getString(R.string.font_helvetica_neue_regular));
        mPaint.setTypeface(font);
        mPaint.setColor(ContextCompat.getColor(mContext, R.color.black));
        mPaint.getTextBounds(mFirstChar[0], 0, string.length(), mBounds);
        c.drawText(mFirstChar[0], 0, string.length(), width / 2 + 0, height
                        / 2
                        + 0 + (mBounds.bottom - mBounds.top)
                        / 2,
                mPaint);
        return bitmap;
    }

    public Bitmap getImageTile(String key, int width, int height) {
        final Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        final Canvas c = mCanvas;
        c.setBitmap(bitmap);
        c.drawColor(pickColor(key));
        // Centers the placeholder image: on a 100-pixel canvas, a 40-pixel image is drawn at (100
        // - 40) / 2 = 30, and a larger image gets a negative offset and is cropped on both sides.
        c.drawBitmap(mDefaultBitmap,
                (c.getWidth() - mDefaultBitmap.getWidth()) / 2,
                (c.getHeight() - mDefaultBitmap.getHeight()) / 2, null);
        return bitmap;
    }

    /**
     * Works like the keyed version, but the caller supplies the background color and the image;
     * src is centered the same way.
     */
    public Bitmap getImageTile(int width, int height, int color, Bitmap src) {
        final Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        final Canvas c = mCanvas;

        c.setBitmap(bitmap);
        c.drawColor(color);
        c.drawBitmap(src, (c.getWidth() - src.getWidth()) / 2,
                (c.getHeight() - src.getHeight()) / 2, null);
        return bitmap;

    }

    private int pickColor(String key) {
        // String.hashCode() is not supposed to change across java versions, so
        // this should guarantee the same key always maps to the same color.
        int color = Math.abs(key.hashCode()) % NUM_OF_TILE_COLORS;
        // Worked example for the line above: "A".hashCode() is 65 and 65 % 8 = 1, so key "A" gets
        // the second palette color; a palette entry with no color value yields black.
        return mColors.getColor(color, Color.BLACK);
    }

    /**
     * Checks if a character is an English letter.
     */
    public static boolean isEnglishLetterOrDigit(char c) {
        // Only ASCII A-Z and a-z return true; digits, accented letters and every other character
        // return false.
        return ('A' <= c && c <= 'Z') || ('a' <= c && c <= 'z');
    }
}
