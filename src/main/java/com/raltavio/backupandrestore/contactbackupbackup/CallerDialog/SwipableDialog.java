/*
 * Shows an inflated layout as a system overlay window through WindowManager and lets the user drag
 * it around or swipe it away sideways. setLayout inflates the view, adds it with the shared
 * params, marks it as showing and installs the touch handling; dismissDialog removes it again.
 * Each touch event goes first to a GestureDetector, where a fast horizontal fling dismisses the
 * window, and then to manual drag tracking. The drag tracking moves the window by changing
 * params.x and params.y, fades it as it moves sideways, and on release either dismisses it or
 * snaps it back horizontally.
 */
package com.raltavio.backupandrestore.contactbackupbackup.CallerDialog;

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
    private final GestureDetector gestureDetector;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;
    private boolean isShowing = false;
    private ViewGroup mView;
    /**
     * Measures velocities as a fraction of the system maximum fling velocity. For example, with a
     * maximum of 8000 px/s and velocityX of 1000, the fraction is 0.125, which is above 0.1 and
     * dismisses the window. A fast vertical fling is consumed without any action.
     */
    private final GestureDetector.SimpleOnGestureListener flingGestureListener = new GestureDetector.SimpleOnGestureListener() {
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            final int mMaxFlingVelocity = ViewConfiguration.get(mContext).getScaledMaximumFlingVelocity();

            float absVelocityX = Math.abs(velocityX);
            float absVelocityY = Math.abs(velocityY);

            float velocityXpercent = absVelocityX / mMaxFlingVelocity;
            float velocityYpercent = absVelocityY / mMaxFlingVelocity;

            if (velocityXpercent > 0.1f) {
                dismissDialog();
                return true;
            } else if (velocityYpercent > 0.1f) {
                return true;
            }

            return false;
        }

    };

    public SwipableDialog(Context context) {
        mContext = context;
        gestureDetector = new GestureDetector(context, flingGestureListener);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Full width with height fitted to content. FLAG_NOT_FOCUSABLE leaves key input to the
        // window below, FLAG_LAYOUT_NO_LIMITS lets the drag move the window past the screen edges,
        // and FLAG_WATCH_OUTSIDE_TOUCH asks for outside-touch events.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

    }

    /**
     * Each call inflates and adds a new window, so callers check isShowing first. Adding this
     * window type needs overlay permission, which IncomingCallDialog checks before calling.
     */
    public void setLayout(int resourceId) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = (ViewGroup) inflater.inflate(resourceId, null);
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
     * isShowing is cleared only when removal is reached without error; exceptions, such as the
     * view already being gone, are ignored. mView is kept, so getView still returns the old view.
     */
    public void dismissDialog() {
        try {
            if (windowManager != null && mView != null) {
                windowManager.removeView(mView);
                windowManager.removeViewImmediate(mView);
                isShowing = false;
            }
        } catch (Exception ignored) {
        }
    }

    private void dialogSwipeAnimation(final ViewGroup view) {
        mView.setOnTouchListener(new View.OnTouchListener() {

            int MIN_DISTANCE = 400;
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;
            public float x1, x2;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event reaches the gesture detector first, so a fling can dismiss the
                // window even while the drag code below is also handling it.
                gestureDetector.onTouchEvent(event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:


                        // Raw screen coordinates are used because the window itself moves;
                        // coordinates relative to the view would shift as it is dragged. Returning
                        // true is what lets the listener receive the MOVE and UP events that
                        // follow.
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();

                        x1 = event.getX();
                        return true;
                    case MotionEvent.ACTION_UP:
                        // A release more than 400 px to either side dismisses the window. Any
                        // other release resets x to 0 and full opacity, so the window snaps back
                        // horizontally but keeps its vertical position.
                        if (params.x > 400 || params.x < -400) {
                            dismissDialog();
                        }
                        if (params.x != 0) {
                            params.x = 0;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                view.setAlpha(1f);
                        }

                        try {
                            if (windowManager != null)
                                windowManager.updateViewLayout(view, params);
                        } catch (Exception e) {
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // New position is the start position plus the finger's travel. For
                        // example, a start x of 0 and a touch moving from 100 to 250 gives x =
                        // 150. That passes the 40, 80 and 120 thresholds, so alpha ends at 0.7;
                        // opacity drops 0.1 per 40 px, down to 0.2 beyond 320 px.
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);

                        // Fade the dialog out as it is dragged sideways
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            if (params.x < 400 || params.x > -400) {
                                if (params.x > 40 || params.x < -40)
                                    view.setAlpha(0.9f);
                                if (params.x > 80 || params.x < -80)
                                    view.setAlpha(0.8f);
                                if (params.x > 120 || params.x < -120)
                                    view.setAlpha(0.7f);
                                if (params.x > 160 || params.x < -160)
                                    view.setAlpha(0.6f);
                                if (params.x > 200 || params.x < -200)
                                    view.setAlpha(0.5f);
                                if (params.x > 240 || params.x < -240)
                                    view.setAlpha(0.4f);
                                if (params.x > 280 || params.x < -280)
                                    view.setAlpha(0.3f);
                                if (params.x > 320 || params.x < -320)
                                    view.setAlpha(0.2f);
                            }
                        }

                        // Applies the new position. Exceptions are ignored, for example when a
                        // fling has already removed the view.
                        try {
                            if (windowManager != null)
                                windowManager.updateViewLayout(view, params);
                        } catch (Exception e) {
                        }
                        return true;
                    default:
                        // Other actions, such as cancel, are not consumed and are left to default
                        // handling.
                        return false;
                }
            }

        });
    }

}
