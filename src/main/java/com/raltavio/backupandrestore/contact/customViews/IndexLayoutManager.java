package com.raltavio.backupandrestore.contact.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.futuremind.recyclerviewfastscroll.SectionTitleProvider;

import java.util.ArrayList;

/**
 * A side strip of letters, A to Z and '#' (any title that does not begin with a letter A-Z).
 * Touching or dragging over a letter scrolls the attached list to the first row whose section
 * title begins with it. The list's adapter must implement SectionTitleProvider.
 */
public class IndexLayoutManager extends View {

    private static final String ALL_LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayList<Character> letters = new ArrayList<>();
    private RecyclerView recyclerView;
    private boolean onlyPresentLetters;

    public IndexLayoutManager(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * With onlyPresentLetters true the strip shows just the letters some row begins with, and
     * follows the list as rows are added or changed; with false it always shows all of A-Z and '#'.
     */
    public void attach(RecyclerView recyclerView, boolean onlyPresentLetters) {
        this.recyclerView = recyclerView;
        this.onlyPresentLetters = onlyPresentLetters;
        recyclerView.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshLetters();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                refreshLetters();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                refreshLetters();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                refreshLetters();
            }
        });
        refreshLetters();
    }

    private void refreshLetters() {
        letters.clear();
        if (onlyPresentLetters) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            boolean[] present = new boolean[ALL_LETTERS.length()];
            for (int i = 0; i < adapter.getItemCount(); i++) {
                present[ALL_LETTERS.indexOf(letterAt(i))] = true;
            }
            for (int i = 0; i < present.length; i++) {
                if (present[i]) {
                    letters.add(ALL_LETTERS.charAt(i));
                }
            }
        } else {
            for (int i = 0; i < ALL_LETTERS.length(); i++) {
                letters.add(ALL_LETTERS.charAt(i));
            }
        }
        invalidate();
    }

    /**
     * The strip letter of the row at an adapter position: the upper-cased first character of its
     * section title when that is A-Z, otherwise '#'.
     */
    private char letterAt(int position) {
        String title = ((SectionTitleProvider) recyclerView.getAdapter()).getSectionTitle(position);
        char c = title == null || title.isEmpty() ? '#' : Character.toUpperCase(title.charAt(0));
        return c >= 'A' && c <= 'Z' ? c : '#';
    }

    private void scrollToLetter(char letter) {
        int count = recyclerView.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            if (letterAt(i) == letter) {
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                return;
            }
        }
    }

    /**
     * A wrap_content width is one narrow column (24dp plus padding), not the whole parent width
     * a plain View would take.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (24 * getResources().getDisplayMetrics().density) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.isEmpty()) {
            return;
        }
        float cell = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / letters.size();
        paint.setTextSize(Math.min(cell * 0.8f, 12 * getResources().getDisplayMetrics().scaledDensity));
        float x = getWidth() / 2f;
        float centerOffset = (paint.descent() + paint.ascent()) / 2f;
        for (int i = 0; i < letters.size(); i++) {
            float y = getPaddingTop() + cell * i + cell / 2f - centerOffset;
            canvas.drawText(String.valueOf(letters.get(i)), x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null || letters.isEmpty()) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float cell = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / letters.size();
            int index = (int) ((event.getY() - getPaddingTop()) / cell);
            index = Math.max(0, Math.min(letters.size() - 1, index));
            scrollToLetter(letters.get(index));
        }
        return true;
    }
}
