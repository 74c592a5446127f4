/*
 * Draws the theme's list-divider drawable under or to the right of each RecyclerView child and
 * reserves matching space per item. Vertical mode indents the divider by scaled widths from
 * PreferenceManager, tints it grey and omits it around TextView children. Horizontal mode draws it
 * over the full padded height at each child's right edge.
 */
package com.raltavio.backupandrestore.backupcontacts.utils;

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

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public static final int VERTICAL_LIST = 1;
    /**
     * Resolves android:listDivider from the context's theme.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    public static final int HORIZONTAL_LIST = 0;
    private Drawable mDivider;
    private int mOrientation;

    public DividerItemDecoration(Context context, int orientation) {

        // The TypedArray is recycled right after reading the drawable.
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        // Only 0 and 1 are accepted; any other value throws IllegalArgumentException, including
        // from the constructor.
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.mOrientation = orientation;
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
        // The left inset of getWidth(120) and right inset of getWidth(20) come from
        // PreferenceManager on each draw.
        final int left = parent.getPaddingLeft() + PreferenceManager.getWidth(120);
        final int right = parent.getWidth() - parent.getPaddingRight() - PreferenceManager.getWidth(20);
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            // No divider is drawn under a TextView child or under the child just before one; for
            // children row, TextView, row, row, dividers appear only under the last two.
            if (parent.getChildAt(i) instanceof TextView) {
                continue;
            }
            if (i < childCount - 1) {
                if (parent.getChildAt(i + 1) instanceof TextView) {
                    continue;
                }
            }
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts just below the child's bottom margin and is as tall as the
            // drawable's intrinsic height.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            // SRC_ATOP recolours the drawable's visible pixels in grey while keeping its alpha.
            mDivider.setColorFilter(Color.parseColor("#707A80"),PorterDuff.Mode.SRC_ATOP);
            mDivider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {

        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            // Each divider sits right after the child's right margin and is as wide as the
            // drawable's intrinsic width.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDivider.getIntrinsicWidth();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {

        // Space is reserved for every item, including those under which no divider is drawn.
        if (mOrientation == VERTICAL_LIST) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }

}
