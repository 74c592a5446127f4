/*
 * Draws RecyclerView dividers with the theme's listDivider drawable, for vertical or horizontal
 * linear layouts. getItemOffsets reserves room after every item, and onDraw paints into that room.
 * In vertical mode it draws under rows, skipping TextView rows and rows just before one, with a
 * fixed tint and side insets from PreferenceManager. In horizontal mode it draws to the right of
 * every child. Orientation is checked at construction and on every setOrientation call.
 */
package com.raltavio.backupandrestore.contactsbackuprestore.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Single-attribute array, so obtainStyledAttributes returns the theme's listDivider at index
     * 0.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    public static final int HORIZONTAL_LIST = LinearLayoutManager.HORIZONTAL;

    public static final int VERTICAL_LIST = LinearLayoutManager.VERTICAL;

    private Drawable mDivider;

    private int mOrientation;

    public DividerItemDecoration(Context context, int orientation) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        // Recycled right after reading, since TypedArray instances are pooled; the drawable it
        // returned stays usable.
        a.recycle();
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        // Only LinearLayoutManager's two constants are accepted; any other value throws before the
        // field changes.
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
        // The line is shorter than the padded width by getWidth(120) on the left and getWidth(20)
        // on the right.
        final int left = parent.getPaddingLeft()+PreferenceManager.getWidth(120);
        final int right = parent.getWidth() - parent.getPaddingRight()-PreferenceManager.getWidth(20);

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
                // no divider on header rows or right above them
                if(!(parent.getChildAt(i) instanceof TextView)) {
                    // The last child gets a divider whenever it is not a TextView, since there is
                    // no next child to check. For example, rows A, B, header, C give dividers
                    // under A and C only.
                    if (i >= childCount - 1 || !(parent.getChildAt(i + 1) instanceof TextView)) {
                            final View child = parent.getChildAt(i);
                            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                            // Sits in the gap reserved by getItemOffsets, just below the child's
                            // bottom margin.
                            final int top = child.getBottom() + params.bottomMargin;
                            final int bottom = top + mDivider.getIntrinsicHeight();
                            mDivider.setBounds(left, top, right, bottom);
                            // SRC_ATOP keeps the drawable's shape and replaces its colour with
                            // this fixed one, reapplied on each draw.
                            mDivider.setColorFilter(Color.parseColor("#707A80"), PorterDuff.Mode.SRC_ATOP);
                            mDivider.draw(c);
                    }
                }
        }
    }




    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        // Unlike the vertical path, every child gets a divider here, with no header check, tint or
        // inset.
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDivider.getIntrinsicWidth();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (mOrientation == VERTICAL_LIST) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
