/*
 * Hosts an inflated layout as a full-width, centred system overlay window that does not take
 * focus. It uses TYPE_APPLICATION_OVERLAY on API 26 and above and TYPE_PHONE below. setLayout
 * inflates, adds and marks the window as showing, and dismissDialog removes it and clears the
 * flag. Dragging moves the window and fades it by its horizontal offset. Releasing it more than
 * 400 px off centre dismisses it; otherwise it snaps back horizontally. A fast horizontal fling
 * also dismisses it. Callers rely on isShowing to avoid adding the window twice.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.CallerDialog;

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
    /**
     * Changed only by setLayout and dismissDialog, so it tracks those calls rather than querying
     * the window manager.
     */
    private boolean isShowing = false;
    private final Context mContext;
    private final WindowManager windowManager;
    private final GestureDetector gestureDetector;
    /**
     * Shared with the touch handler, which changes x and y and pushes them with updateViewLayout;
     * with CENTER gravity the offsets are measured from the screen centre.
     */
    private final WindowManager.LayoutParams params;
    private ViewGroup mView;

    public SwipableDialog(Context context) {
        mContext = context;
        gestureDetector = new GestureDetector(context, flingGestureListener);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, // dialog width
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                , PixelFormat.TRANSLUCENT); // transparent background

        // Define the position of the
        // window within the screen
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;

    }

    /**
     * Field initialisers run before the constructor body, so this listener exists when the
     * GestureDetector is built. Speeds are scaled by the device maximum fling velocity. For
     * example, with a maximum of 8000 px/s, a 1200 px/s horizontal fling gives 0.15, above 0.1, so
     * the window is dismissed. A fast vertical fling is consumed without action.
     */
    private final GestureDetector.SimpleOnGestureListener flingGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            int maxvelocity = ViewConfiguration.get(mContext).getScaledMaximumFlingVelocity();
            float x = Math.abs(velocityX);
            float y = Math.abs(velocityY);
            float vX = x / maxvelocity;
            float vY = y / maxvelocity;
            if (vX > 0.1f) {
                //dismiss
                dismissDialog();
                return true;
            } else if (vY > 0.1f) {
                return true;
            }

            return false;

        }
    };

    /**
     * Each call adds a new window and mView then refers only to the newest one, so callers check
     * isShowing first.
     */
    public void setLayout(int layout_id) {
        LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent drops the root's layout params; the window params decide
        // the size.
        mView = (ViewGroup) inflate.inflate(layout_id, null);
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
     * Errors such as removing a view that is not attached are swallowed, and isShowing is then
     * left unchanged. mView is kept, so a later call tries the removal again.
     */
    public void dismissDialog() {

        try {
            if (windowManager != null && mView != null) {

                windowManager.removeView(mView);
                windowManager.removeViewImmediate(mView);
                isShowing = false;

            }
        } catch (Exception e) {

        }
    }


    private void dialogSwipeAnimation(final ViewGroup mView) {
        mView.setOnTouchListener(new View.OnTouchListener() {
            public float x1, x2;
            int MIN_DISTANCE = 400;
            // Initial offsets of the View mView,
            // as coordinates of the screen
            private int initialX;
            private int initialY;

            // Initial touch coordinates
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Every event goes to the gesture detector first so flings are seen; its result
                // does not change what the switch returns.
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
                        // Past 400 px either side the window is dismissed. x and alpha are still
                        // reset, and the update below may then throw on the removed view, which
                        // the catch absorbs.
                        if (params.x > 400 || params.x < -400) {

                            dismissDialog();
                        }
                        if (params.x != 0) {
                            params.x = 0;
                            if (android.os.Build.VERSION.SDK_INT >= 11) {

                                v.setAlpha(1.0f);
                            }
                        }
                        try {
                            if (windowManager != null) {
                                windowManager.updateViewLayout(v, params);
                            }
                        } catch (Exception e) {

                        }

                        return true;

                    case MotionEvent.ACTION_MOVE:
                        //Calculate the X and Y coordinates of the mView.
                        params.x = initialX
                                + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY
                                + (int) (event.getRawY() - initialTouchY);
                        if (android.os.Build.VERSION.SDK_INT >= 11) {
                            if (params.x < 400 || params.x > -400) {
                                // Each further 40 px lowers alpha by 0.1, and later checks
                                // override earlier ones. For example, x = 130 ends at 0.7, and
                                // anything beyond 320 ends at 0.2.
                                if (params.x > 40 || params.x < -40) {

                                    v.setAlpha(0.9f);
                                }
                                if (params.x > 80 || params.x < -80) {

                                    v.setAlpha(0.8f);
                                }
                                if (params.x > 120 || params.x < -120) {

                                    v.setAlpha(0.7f);
                                }
                                if (params.x > 160 || params.x < -160) {

                                    v.setAlpha(0.6f);
                                }
                                if (params.x > 200 || params.x < -200) {

                                    v.setAlpha(0.5f);
                                }
                                if (params.x > 240 || params.x < -240) {

                                    v.setAlpha(0.4f);
                                }
                                if (params.x > 280 || params.x < -280) {

                                    v.setAlpha(0.3f);
                                }
                                if (params.x > 320 || params.x < -320) {

                                    v.setAlpha(0.2f);
                                }

                            }

                        }
                        //Update the layout with new X & Y coordinate
                        try {
                            if (windowManager != null) {
                                windowManager.updateViewLayout(v, params);
                            }
                        } catch (Exception e) {

                        }
                        return true;
                }
                // Other actions, such as ACTION_CANCEL, are not consumed.
                return false;
            }
        });
    }
}
