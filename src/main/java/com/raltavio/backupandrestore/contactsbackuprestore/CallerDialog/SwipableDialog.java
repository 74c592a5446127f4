/*
 * Shows an inflated layout as a floating system-overlay window centred on screen. The user can
 * drag it, or throw it away sideways. setLayout adds the window and sets isShowing, and
 * dismissDialog removes it and clears the flag. The touch listener installed by
 * dialogSwipeAnimation sends every event to a fling GestureDetector and also moves the window
 * itself. To do that it changes the shared params offsets and pushes them to the WindowManager. A
 * horizontal fling or a drag past 400 px dismisses the window; anything shorter snaps it back
 * horizontally.
 */
package com.raltavio.backupandrestore.contactsbackuprestore.CallerDialog;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;

public class SwipableDialog {

    private final Context mContext;

    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;
    private final GestureDetector gestureDetector;

    /**
     * The fling threshold is 10% of the device's maximum fling velocity; for example, a maximum of
     * 8000 px/s gives 800 px/s. A fast horizontal fling dismisses the window and consumes the
     * event. A fast vertical-only fling is consumed without dismissing, and a slow fling returns
     * false.
     */
    private final GestureDetector.SimpleOnGestureListener flingGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
            final int maxVelocity = ViewConfiguration.get(mContext).
                    getScaledMaximumFlingVelocity();
            final float xVelocity = Math.abs(vX);
            final float yVelocity = Math.abs(vY);
            boolean flungX = false, flungY = false;
            if (xVelocity > maxVelocity * 0.1f) {
                flungX = true;
            }
            if (yVelocity > maxVelocity * 0.1f) {
                flungY = true;
            }
            if (flungX) {
                dismissDialog();
                return true;
            } else {
                return flungY;
            }
        }
    };
    private ViewGroup mView;
    private boolean isShowing = false;

    public SwipableDialog(Context context) {
        mContext = context;
        gestureDetector = new GestureDetector(mContext, flingGestureListener);

        windowManager = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE));
        // TYPE_PHONE makes this an overlay above other apps. FLAG_NOT_FOCUSABLE keeps key input
        // going to the window behind. FLAG_LAYOUT_NO_LIMITS lets the window be dragged partly off
        // screen. With Gravity.CENTER, params.x and params.y are offsets from the centre, so x = 0
        // is the resting position.
        params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
    }

    /**
     * Inflates the layout and adds it as a new window on every call. Callers check isShowing first
     * so that a second window is not added over the first.
     */
    public void setLayout(int layout) {

        LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = (ViewGroup) mLayoutInflater.inflate(layout, null);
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
     * The view is removed once inside a try, and isShowing is reset to false after the removal
     * succeeds. mView is kept after removal.
     */
    public void dismissDialog() {
        try {

            if (windowManager != null) {
                if (mView != null) {
                    windowManager.removeViewImmediate(mView);
                    isShowing = false;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The touch listener keeps its own drag state, fed by ACTION_DOWN and read on ACTION_MOVE and
     * ACTION_UP. A gesture that did not start with ACTION_DOWN on this view would compute offsets
     * from stale values.
     */
    private void dialogSwipeAnimation(final ViewGroup view) {

        mView.setOnTouchListener(new View.OnTouchListener() {
            int MIN_DISTANCE = 400;
            public float x1, x2;
            private int initialX, initialY;
            float initialTouchX, initialTouchY;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //remember the initial position.
                        initialX = params.x;
                        initialY = params.y;

                        //get the touch location
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        x1 = event.getX();
                        return true;
                    case MotionEvent.ACTION_UP:

                        // The dismiss threshold is 400 px either way. The window is removed first,
                        // so the updateViewLayout call below can fail on a detached view, and the
                        // catch absorbs that. Only the horizontal offset is reset, so the vertical
                        // position stays where it was dragged.
                        if (params.x > MIN_DISTANCE || params.x < -MIN_DISTANCE) {
                            dismissDialog();
                        }
                        if (params.x != 0) {
                            params.x = 0;
                            if (Build.VERSION.SDK_INT >= 11)
                                view.setAlpha(1);
                        }
                        try {
                            if (windowManager != null)
                                windowManager.updateViewLayout(view, params);
                        } catch (Exception e) {
                        }

                        return true;
                    case MotionEvent.ACTION_MOVE:

                        //Calculate the X and Y coordinates of the view.
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);

                        if (Build.VERSION.SDK_INT >= 11) {
                            if (params.x < MIN_DISTANCE || params.x > -MIN_DISTANCE) {
                                // Opacity falls by 0.1 for every 40 px of horizontal drag, since
                                // each threshold is a tenth of MIN_DISTANCE. The last matching
                                // test wins. For example, x = 250 passes the 240 px test but not
                                // the 280 px one, giving alpha 0.4. Under 40 px the alpha is left
                                // unchanged.
                                if (params.x > (MIN_DISTANCE / 10) || params.x < -(MIN_DISTANCE / 10))
                                    view.setAlpha(0.9f);
                                if (params.x > (MIN_DISTANCE / 5) || params.x < -(MIN_DISTANCE / 5))
                                    view.setAlpha(0.8f);
                                if (params.x > (3 * MIN_DISTANCE / 10) || params.x < -(3 * MIN_DISTANCE / 10))
                                    view.setAlpha(0.7f);
                                if (params.x > (2 * MIN_DISTANCE / 5) || params.x < -(2 * MIN_DISTANCE / 5))
                                    view.setAlpha(0.6f);
                                if (params.x > (MIN_DISTANCE / 2) || params.x < -(MIN_DISTANCE / 2))
                                    view.setAlpha(0.5f);
                                if (params.x > (3 * MIN_DISTANCE / 5) || params.x < -(3 * MIN_DISTANCE / 5))
                                    view.setAlpha(0.4f);
                                if (params.x > (7 * MIN_DISTANCE / 10) || params.x < -(7 * MIN_DISTANCE / 10))
                                    view.setAlpha(0.3f);
                                if (params.x > (4 * MIN_DISTANCE / 5) || params.x < -(4 * MIN_DISTANCE / 5))
                                    view.setAlpha(0.2f);

                            }
                        }
                        //Update the layout with new X & Y coordinate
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
