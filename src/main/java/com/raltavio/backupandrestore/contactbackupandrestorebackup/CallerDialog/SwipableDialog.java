/*
 * Shows a layout as a floating window above other apps through WindowManager, and lets the user
 * drag it or swipe it sideways to remove it. setLayout inflates the layout, adds it with the
 * shared LayoutParams and marks it as showing. dismissDialog removes it, and callers check
 * isShowing before inflating again. The touch listener moves the window by rewriting params.x and
 * params.y and calling updateViewLayout, fading it as it drifts horizontally. The gesture detector
 * sees every touch event first, so a fast sideways fling dismisses the window straight away.
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.CallerDialog;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;

public class SwipableDialog {

    private final Context mContext;
    private ViewGroup mView;
    private final GestureDetector gestureDetector;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;
    /**
     * Set true after addView and false only after a successful removeView.
     */
    private boolean isShowing = false;

    public SwipableDialog(Context context) {
        mContext = context;
        // Field initialisers run before the constructor body, so flingGestureListener is already
        // assigned here.
        gestureDetector = new GestureDetector(mContext, flingGestureListener);

        windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        // A TYPE_PHONE overlay that never takes key focus, so keys go to the window beneath. It
        // can extend past screen limits, is told about touches outside it and is drawn
        // translucent.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT
        );
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // With centre gravity, params.x and params.y are offsets from the centre, so x = 0 means
        // horizontally centred.
        params.gravity = Gravity.CENTER;
    }

    /**
     * Each call inflates and adds a new view without removing the previous one, which is why
     * callers check isShowing first.
     */
    public void setLayout(int layoutId) {
        LayoutInflater inflater = (LayoutInflater)
                mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        mView = (ViewGroup) inflater.inflate(layoutId, null);

        windowManager.addView(mView, params);
        isShowing = true;
        dialogSwipeAnimation(mView);
    }

    public boolean isShowing() {
        return isShowing;
    }

    public ViewGroup getView() {
        return mView;
    }

    /**
     * removeView detaches the view; any exception is swallowed by the empty catch, and isShowing
     * is cleared only when no exception is thrown.
     */
    public void dismissDialog() {
        try {
            // With no window manager or no view yet, it returns without touching isShowing, so
            // dismissing before any setLayout does nothing.
            if (windowManager == null) return;
            if (mView == null) return;
            windowManager.removeView(mView);
            isShowing = false;
        } catch (Exception e) {
        }
    }

    private final GestureDetector.SimpleOnGestureListener flingGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            int mDismissOnFlingMaxVelocity = ViewConfiguration.get(mContext).getScaledMaximumFlingVelocity();
            final float xVelocity = Math.abs(velocityX);
            final float yVelocity = Math.abs(velocityY);

            // Velocities are scaled by the device's maximum fling velocity. For example, with a
            // maximum of 8000 px/s, a horizontal speed of 1000 gives 0.125, which is above 0.1 and
            // dismisses the window.
            float absRatio = xVelocity / mDismissOnFlingMaxVelocity;
            float yRatio = yVelocity / mDismissOnFlingMaxVelocity;

            if (absRatio > 0.1f) {
                dismissDialog();
                return true;
            } else {
                // A fast vertical fling is reported as handled but does not dismiss.
                return yRatio > 0.1f;
            }
        }
    };

    private void dialogSwipeAnimation(final ViewGroup view) {

        // Drag the overlay with the finger, fade it out as it moves sideways and dismiss it past the threshold
        mView.setOnTouchListener(new View.OnTouchListener() {
            // Window position and raw finger position captured on ACTION_DOWN, so each move is
            // applied relative to where the drag began.
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;
            public float x1, x2;
            // Horizontal offset in pixels beyond which releasing the finger dismisses the window.
            int MIN_DISTANCE = 400;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event reaches the fling detector before the switch, so a fling can dismiss
                // the window during the same gesture.
                gestureDetector.onTouchEvent(event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        x1 = event.getX();
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Releasing more than 400 px either side of centre dismisses the window.
                        // Afterwards the offset and alpha are reset; if the view was already
                        // removed, updateViewLayout throws and the empty catch absorbs it.
                        if (params.x > MIN_DISTANCE || params.x < -MIN_DISTANCE) {
                            dismissDialog();
                        }
                        if (params.x != 0) {
                            params.x = 0;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                view.setAlpha(1);
                            }
                        }
                        try {
                            if (windowManager != null)
                                windowManager.updateViewLayout(view, params);
                        } catch (Exception e) {

                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // New position = starting position + raw finger movement. For example,
                        // starting at x 0 with a touch at raw 500 and a move to 620 gives x = 120.
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && (params.x < MIN_DISTANCE || params.x > -MIN_DISTANCE)) {
                            // Later thresholds overwrite earlier ones, so alpha drops by 0.1 per
                            // 40 px of offset. For example, x = 130 gives 0.7, and alpha bottoms
                            // out at 0.2 beyond 320 px.
                            if ((params.x > 40 || params.x < -40))
                                view.setAlpha(0.9f);
                            if ((params.x > 80 || params.x < -80))
                                view.setAlpha(0.8f);
                            if ((params.x > 120 || params.x < -120))
                                view.setAlpha(0.7f);
                            if ((params.x > 160 || params.x < -160))
                                view.setAlpha(0.6f);
                            if ((params.x > 200 || params.x < -200))
                                view.setAlpha(0.5f);
                            if ((params.x > 240 || params.x < -240))
                                view.setAlpha(0.4f);
                            if ((params.x > 280 || params.x < -280))
                                view.setAlpha(0.3f);
                            if ((params.x > 320 || params.x < -320))
                                view.setAlpha(0.2f);
                        }
                        try {
                            if (windowManager != null)
                                windowManager.updateViewLayout(view, params);
                        } catch (Exception e) {

                        }
                        return true;
                    default:
                        return false;
                }
            }
        });
    }
}
