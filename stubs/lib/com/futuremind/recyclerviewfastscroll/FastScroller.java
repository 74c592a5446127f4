/*
 * Stand-in for the fast-scroll library's FastScroller: a small View placed over the right edge of
 * a RecyclerView. It draws a handle that follows the list's scroll position; dragging the handle
 * scrolls the list, and while dragging a round bubble left of the handle shows the adapter's
 * SectionTitleProvider title for the position reached. Drawn on a Canvas; no library resources.
 */
package com.futuremind.recyclerviewfastscroll;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class FastScroller extends View {

    private static final int HANDLE_WIDTH_DP = 8;
    private static final int HANDLE_HEIGHT_DP = 48;
    private static final int TOUCH_WIDTH_DP = 24;
    private static final int BUBBLE_SIZE_DP = 56;
    private static final int GAP_DP = 8;

    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF handleRect = new RectF();
    private final float density;
    private RecyclerView recyclerView;
    /** Place of the handle: 0 at the top of the list, 1 at the bottom. */
    private float proportion;
    private boolean dragging;

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        handlePaint.setColor(Color.GRAY);
        bubblePaint.setColor(Color.GRAY);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(24 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (!dragging) {
                    int range = scrollRange();
                    proportion = range > 0 ? (float) rv.computeVerticalScrollOffset() / range : 0f;
                    invalidate();
                }
            }
        });
    }

    public void setBubbleColor(int color) {
        bubblePaint.setColor(color);
        invalidate();
    }

    public void setHandleColor(int color) {
        handlePaint.setColor(color);
        invalidate();
    }

    /** Takes the bubble text's size and colour from a text appearance style. */
    public void setBubbleTextAppearance(int style) {
        TypedArray a = getContext().obtainStyledAttributes(style,
                new int[]{android.R.attr.textSize, android.R.attr.textColor});
        textPaint.setTextSize(a.getDimension(0, textPaint.getTextSize()));
        textPaint.setColor(a.getColor(1, textPaint.getColor()));
        a.recycle();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) ((BUBBLE_SIZE_DP + GAP_DP + HANDLE_WIDTH_DP) * density);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (recyclerView == null || scrollRange() <= 0) {
            return;
        }
        float handleWidth = HANDLE_WIDTH_DP * density;
        float handleHeight = HANDLE_HEIGHT_DP * density;
        float top = proportion * (getHeight() - handleHeight);
        handleRect.set(getWidth() - handleWidth, top, getWidth(), top + handleHeight);
        canvas.drawRoundRect(handleRect, handleWidth / 2, handleWidth / 2, handlePaint);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (dragging && adapter instanceof SectionTitleProvider && adapter.getItemCount() > 0) {
            String title = ((SectionTitleProvider) adapter).getSectionTitle(position(adapter.getItemCount()));
            float radius = BUBBLE_SIZE_DP * density / 2;
            float cx = handleRect.left - GAP_DP * density - radius;
            float cy = Math.max(radius, Math.min(handleRect.centerY(), getHeight() - radius));
            canvas.drawCircle(cx, cy, radius, bubblePaint);
            if (title != null) {
                canvas.drawText(title, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the handle's column starts a drag; others go to the list below.
                if (recyclerView == null || scrollRange() <= 0
                        || event.getX() < getWidth() - TOUCH_WIDTH_DP * density) {
                    return false;
                }
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                scrollToTouch(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    scrollToTouch(event.getY());
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                invalidate();
                return true;
            default:
                return dragging;
        }
    }

    private void scrollToTouch(float y) {
        proportion = Math.max(0f, Math.min(1f, y / getHeight()));
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null && adapter.getItemCount() > 0) {
            int position = position(adapter.getItemCount());
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
            } else {
                recyclerView.scrollToPosition(position);
            }
        }
        invalidate();
    }

    private int position(int itemCount) {
        return Math.min((int) (proportion * itemCount), itemCount - 1);
    }

    private int scrollRange() {
        return recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
    }
}
