package com.raltavio.backupandrestore.contact.shaperipplelibrary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.raltavio.backupandrestore.contact.shaperipplelibrary.model.BaseShape;
import com.raltavio.backupandrestore.contact.shaperipplelibrary.model.Circle;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Draws ripples of the given shape that grow from the centre of the view to its edge and fade
 * out as they grow. Several ripples run at once, evenly spaced in time. With random colours on,
 * each ripple takes a colour from the given list every time it starts again from the centre.
 */
public class ShapeRipple extends View {

    private static final int RIPPLE_COUNT = 3;
    private static final long DURATION = 1500;
    /** Used when random colours are off or no colours were given. */
    private static final int DEFAULT_COLOR = Color.WHITE;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private BaseShape rippleShape;
    private boolean enableRandomColor;
    private List<Integer> rippleRandomColors = new ArrayList<>();
    private final int[] colors = new int[RIPPLE_COUNT];
    private final float[] lastFractions = new float[RIPPLE_COUNT];
    private ValueAnimator animator;
    private float progress;

    public ShapeRipple(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        setRippleShape(new Circle());
    }

    public void setRippleShape(BaseShape shape) {
        rippleShape = shape;
        rippleShape.onSetup(getContext(), paint);
        invalidate();
    }

    public void setEnableRandomColor(boolean enableRandomColor) {
        this.enableRandomColor = enableRandomColor;
    }

    public void setRippleRandomColors(List<Integer> colors) {
        rippleRandomColors = colors;
    }

    public void startRipple() {
        if (animator != null && animator.isRunning()) {
            return;
        }
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            colors[i] = nextColor();
            lastFractions[i] = 0f;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Stops the animation and clears the ripples from the view.
     */
    public void stopRipple() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        invalidate();
    }

    private int nextColor() {
        if (enableRandomColor && !rippleRandomColors.isEmpty()) {
            return rippleRandomColors.get(random.nextInt(rippleRandomColors.size()));
        }
        return DEFAULT_COLOR;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator == null) {
            return;
        }
        int xCenter = getWidth() / 2;
        int yCenter = getHeight() / 2;
        float maxRadius = Math.min(xCenter, yCenter);
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            // Ripple i runs i/RIPPLE_COUNT of a cycle ahead of ripple 0; when its fraction wraps
            // back to the start it has restarted from the centre and may take a new colour.
            float fraction = (progress + (float) i / RIPPLE_COUNT) % 1f;
            if (fraction < lastFractions[i]) {
                colors[i] = nextColor();
            }
            lastFractions[i] = fraction;
            int alpha = (int) (255 * (1f - fraction));
            int color = (alpha << 24) | (colors[i] & 0x00FFFFFF);
            rippleShape.onDraw(canvas, xCenter, yCenter, maxRadius * fraction, color, alpha, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopRipple();
        super.onDetachedFromWindow();
    }
}
