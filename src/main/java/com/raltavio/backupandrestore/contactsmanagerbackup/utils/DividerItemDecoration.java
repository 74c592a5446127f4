/*
 * RecyclerView decoration that draws the theme's listDivider drawable below each item in vertical
 * mode or to the right of each item in horizontal mode, and reserves matching space through item
 * offsets. The drawable is read once in the constructor; the validated orientation picks both the
 * drawing path and the offset direction. Vertical dividers are inset by PreferenceManager-scaled
 * margins, tinted one fixed color and skipped around TextView children.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public static final int HORIZONTAL_LIST = 0;
    public static final int VERTICAL_LIST = 1;
    /**
     * A single attribute is requested, so index 0 of the TypedArray is the listDivider drawable.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private Drawable mDivider;
    private int mOrientation;

    public DividerItemDecoration(Context context, int orientation) {
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        this.mDivider = a.getDrawable(0);
        // The TypedArray is recycled once read; the drawable it returned is kept.
        a.recycle();
        this.setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        // Only 0 (HORIZONTAL_LIST) and 1 (VERTICAL_LIST) are accepted; anything else throws, so a
        // bad value fails at construction.
        if(orientation != 0 && orientation != 1) {
            throw new IllegalArgumentException("invalid orientation");
        } else {
            this.mOrientation = orientation;
        }
    }

    public void onDraw(Canvas c, RecyclerView parent) {
        if(this.mOrientation == 1) {
            this.drawVertical(c, parent);
        } else {
            this.drawHorizontal(c, parent);
        }

    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        // The horizontal extent is the same for every divider, so it is computed once per draw.
        int left = parent.getPaddingLeft() + PreferenceManager.getWidth(120);
        int right = parent.getWidth() - parent.getPaddingRight() - PreferenceManager.getWidth(20);
        int childCount = parent.getChildCount();

        for(int i = 0; i < childCount; ++i) {
            // No divider goes under a TextView child or the child just before one; e.g. children
            // [item, TextView, item, item] get dividers only under the third and fourth. The last
            // child has no follower, so only its own type decides.
            boolean child = parent.getChildAt(i) instanceof TextView || i < childCount - 1 && parent.getChildAt(i + 1) instanceof TextView;
            if(!child) {
                View child1 = parent.getChildAt(i);
                ViewGroup.LayoutParams params = child1.getLayoutParams();
                RecyclerView.LayoutParams params1 = (RecyclerView.LayoutParams)params;
                // Starts just past the child's bottom margin, in the space getItemOffsets reserves
                // below the item.
                int top = child1.getBottom() + params1.bottomMargin;
                int bottom = top + this.mDivider.getIntrinsicHeight();
                this.mDivider.setBounds(left, top, right, bottom);
                // The color is parsed and the filter set on every drawn divider; SRC_ATOP tints
                // only the drawable's own pixels.
                int color2 = Color.parseColor("#707A80");
                this.mDivider.setColorFilter(color2, PorterDuff.Mode.SRC_ATOP);
                this.mDivider.draw(c);
            }
        }

    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        // Horizontal dividers span the parent's padded height and are neither tinted nor skipped.
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();
        int childCount = parent.getChildCount();

        for(int i = 0; i < childCount; ++i) {
            View child = parent.getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            RecyclerView.LayoutParams params1 = (RecyclerView.LayoutParams)params;
            int left = child.getRight() + params1.rightMargin;
            int right = left + this.mDivider.getIntrinsicWidth();
            this.mDivider.setBounds(left, top, right, bottom);
            this.mDivider.draw(c);
        }

    }

    /**
     * Reserves the divider's intrinsic height below, or intrinsic width to the right of, every
     * item, including those the vertical drawing skips.
     */
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if(this.mOrientation == 1) {
            outRect.set(0, 0, 0, this.mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, this.mDivider.getIntrinsicWidth(), 0);
        }

    }
}
