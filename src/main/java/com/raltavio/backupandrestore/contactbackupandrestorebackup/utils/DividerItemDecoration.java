/*
 * Draws divider lines between RecyclerView items with the theme's listDivider drawable, and
 * reserves room for them below or beside each item. The orientation is validated in setOrientation
 * and stored in mOrientation, which both onDraw and getItemOffsets read so the lines and the
 * spacing agree. Vertical lists get an inset, gray-tinted line under each item except section
 * headers and the item just above a header. Horizontal lists get a full-height, untinted line to
 * the right of every item.
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/**
 Divider item decoration
*/
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL_LIST = 0;
    public static final int VERTICAL_LIST = 1;

    /**
     * Attribute set resolved against the context's theme to fetch the platform list divider
     * drawable.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable mDivider;

    private int mOrientation;

    public DividerItemDecoration(Context context, int orientation) {
        // The TypedArray is recycled right after the read so its pooled storage goes back for
        // reuse.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
        // Orientation goes through setOrientation, so a bad value fails at construction rather
        // than at draw time.
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        // Only 0 and 1 are accepted; any other int throws IllegalArgumentException.
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (mOrientation == VERTICAL_LIST) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }

    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        // Insets come from PreferenceManager.getWidth, with 120 on the left and 20 on the right,
        // so each line starts further in than it ends.
        final int left = parent.getPaddingLeft() + PreferenceManager.getWidth(120) ;
        final int right = parent.getWidth() - parent.getPaddingRight() - PreferenceManager.getWidth(20);
        final int childCount = parent.getChildCount();
        // Header rows are recognised only by the child being a TextView. The last child has no
        // next child, so only its own type is checked.
        for (int i = 0; i < childCount; i++) {

            // no divider on a header or on the item right above a header
            if (!(parent.getChildAt(i) instanceof TextView) &&
                    !(i < (childCount - 1) && parent.getChildAt(i + 1) instanceof TextView)) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The line sits just below the item's bottom margin: bottom 200, margin 8 and a 2
                // px drawable give a line from 208 to 210.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + mDivider.getIntrinsicHeight();
                mDivider.setBounds(left, top, right, bottom);
                int colorLine = Color.parseColor("#707A80");
                // The tint is applied again to the shared drawable for every item, so in vertical
                // mode the line always shows this gray.
                mDivider.setColorFilter(colorLine, PorterDuff.Mode.SRC_ATOP);
                mDivider.draw(c);

            }
        }

    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        // Horizontal dividers span the full padded height, with no header skipping and no tint.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Each line starts at the item's right edge plus its right margin and is as wide as
            // the drawable's intrinsic width.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDivider.getIntrinsicWidth();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int position, RecyclerView parent) {
        if (mOrientation == VERTICAL_LIST) {
            // Space is reserved under every position, including headers and the items above them,
            // even though those get no line.
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
