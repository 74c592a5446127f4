/*
 * Draws divider lines between RecyclerView items, using the theme's list divider drawable.
 * getItemOffsets reserves room for the divider after each item, and onDraw paints it in that gap.
 * Vertical lists inset the line on both sides, tint it grey, and skip rows that are TextViews and
 * rows just above one; horizontal lists draw a full-height divider after each item.
 */
package com.raltavio.backupandrestore.contactbackupbackup.utils;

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
     * Theme attribute read once in the constructor to get the divider drawable.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    public static final int HORIZONTAL_LIST = LinearLayoutManager.HORIZONTAL;

    public static final int VERTICAL_LIST = LinearLayoutManager.VERTICAL;

    private Drawable mDivider;

    private int mOrientation;

    /**
     * The styled attributes are recycled right after reading, as TypedArray requires.
     */
    public DividerItemDecoration(Context context, int orientation) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
        setOrientation(orientation);
    }

    /**
     * Accepts only the two LinearLayoutManager orientations; any other value throws
     * IllegalArgumentException.
     */
    public void setOrientation(int orientation) {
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
        // Left and right insets come from PreferenceManager.getWidth, with 120 and 20 passed in,
        // so the line starts further in on the left than it ends on the right.
        final int left = parent.getPaddingLeft() + PreferenceManager.getWidth(120);
        final int right = parent.getWidth() - parent.getPaddingRight() - PreferenceManager.getWidth(20);

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // no divider on section headers or directly above one
            if (!((parent.getChildAt(i) instanceof TextView) || (i<childCount-1 && parent.getChildAt(i + 1) instanceof TextView))) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                        child.getLayoutParams();
                // The line sits just below the child's bottom margin, inside the space
                // getItemOffsets added.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + mDivider.getIntrinsicHeight();
                mDivider.setBounds(left, top, right, bottom);

                // The colour filter is set on the shared drawable on every draw, so it stays
                // tinted for later draws, horizontal ones included.
                mDivider.setColorFilter(Color.parseColor("#707A80"), PorterDuff.Mode.SRC_ATOP);
                mDivider.draw(c);
            }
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
            // Each divider starts just past the child's right margin and spans the parent's height
            // minus its padding.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDivider.getIntrinsicWidth();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // Adds one divider's height below each item or one divider's width after it, so the drawn
        // line does not cover the next item.
        if (mOrientation == VERTICAL_LIST) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}
