/*
 * Shows an inflated layout as a window over other apps through WindowManager and lets the user
 * swipe it away. setLayout adds the view and attaches a touch listener. The listener moves the
 * window with the finger, fades it as it travels sideways, and removes it when it is released more
 * than 400 pixels from centre. Each touch is also fed to a GestureDetector, so a fast horizontal
 * fling removes the window too. isShowing becomes true in setLayout and false after a successful
 * dismissDialog, and callers check it before adding a new view.
 */
package com.raltavio.backupandrestore.callloghistoryandbackup.CallerDialog;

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
    /**
     * Shared by the constructor, the touch listener and each updateViewLayout call. While
     * dragging, x and y hold the window's offset from its centred position.
     */
    private final WindowManager.LayoutParams params;
    private final WindowManager windowManager;
    private ViewGroup mView;
    private boolean isShowing = false;

    private final GestureDetector.SimpleOnGestureListener flingGestureListener = new GestureDetector.SimpleOnGestureListener() {

        /**
         * Notifies us of the result of a fling gesture.
         *
         * @param e1        the down motion event
         * @param e2        the up motion event
         * @param velocityX how fast the user was moving when he made a fling
         * @param velocityY how fast the user was moving when he made a fling
         * @return {@code true} if the fling was fast enough to be handled,
         * {@code false} otherwise
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            int fixedVelocity = ViewConfiguration.
                    get(mContext).getScaledMaximumFlingVelocity();

            // Velocities are divided by the device's maximum fling velocity. For example, with a
            // maximum of 8000 px/s, a 900 px/s horizontal fling gives 0.1125 and dismisses the
            // dialog.
            float absVelocityX = Math.abs(velocityX) / fixedVelocity;
            float absVelocityY = Math.abs(velocityY) / fixedVelocity;

            // A horizontal fling faster than 10% of the maximum fling velocity
            // dismisses the dialog; a vertical one that fast is only consumed.
            if (absVelocityX > 0.1f) {
                dismissDialog();
                return true;
            }

            return absVelocityY > 0.1f;
        }
    };


    public SwipableDialog(Context context) {
        this.mContext = context;
        // The listener is attached to this detector; touches reach it through the touch listener
        // in dialogSwipeAnimation.
        gestureDetector = new GestureDetector(context, flingGestureListener);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // TYPE_PHONE places the window above other apps, which requires the overlay permission.
        // NOT_FOCUSABLE leaves key input with the app behind, and NO_LIMITS lets the window be
        // dragged partly off screen.
        params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT
        );
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // With CENTER gravity, params.x and params.y are offsets from the screen centre, which is
        // why setting x back to 0 snaps the window home.
        params.gravity = Gravity.CENTER;
    }


    /**
     * Inflates with a null parent because the window manager becomes the parent. Each call adds a
     * new window and replaces mView, so callers check isShowing first.
     */
    public void setLayout(int layoutRes) {

        mView = (ViewGroup) ((LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE))
                .inflate(layoutRes, null);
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
     * Removes the window at once rather than on the next frame. With no view set it does nothing.
     * mView is kept after removal, so a later call tries the removal again and ends in the catch.
     */
    public void dismissDialog() {
        try {
            if (windowManager != null && mView != null) {
                // If the removal throws, the error is caught and isShowing is not cleared.
                windowManager.removeViewImmediate(mView);
                isShowing = false;
            }
        } catch (Exception e) {
        }
    }


    /**
     * Uses raw screen coordinates because the window moves under the finger; view-relative
     * coordinates would shift along with it.
     */
    private void dialogSwipeAnimation(final ViewGroup mView) {

        mView.setOnTouchListener(new View.OnTouchListener() {
            private int initialX, initialY;
            private float initialTouchX, initialTouchY;
            public float startX;
            public float endX;
            int MIN_DISTANCE = 400;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Every event reaches the fling detector before the switch, so the detector sees
                // the whole gesture from DOWN to UP.
                gestureDetector.onTouchEvent(event);
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        // remember the initial position.
                        initialX = params.x;
                        initialY = params.y;
                        // get the touch location
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();

                        startX = event.getX();

                        // Returning true claims the gesture; without it, the MOVE and UP events
                        // would not reach this listener.
                        return true;


                    case MotionEvent.ACTION_UP:

                        // dragged far enough sideways: close the dialog
                        if (params.x > 400 || params.x < -400) {
                            dismissDialog();
                        }

                        // When the window is released inside the threshold, it snaps back to
                        // centre at full opacity.
                        if (params.x != 0) {
                            params.x = 0;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                mView.setAlpha(1);
                            }
                        }
                        try {
                            if (windowManager != null) {
                                windowManager.updateViewLayout(mView, params);
                            }
                        } catch (Exception e) {
                        }


                        return true;

                    case MotionEvent.ACTION_MOVE:
                        // The new offset is the starting offset plus the finger's travel. For
                        // example, starting at x 0 and moving 130 px right gives x 130, which
                        // passes the 40, 80 and 120 checks, so alpha ends at 0.7.
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && (params.x < 400 || params.x > -400)) {
                            if (params.x > 40 || params.x < -40) {
                                mView.setAlpha((float) 0.9);
                            }
                            if (params.x > 80 || params.x < -80) {
                                mView.setAlpha((float) 0.8);
                            }
                            if (params.x > 120 || params.x < -120) {
                                mView.setAlpha((float) 0.7);
                            }
                            if (params.x > 160 || params.x < -160) {
                                mView.setAlpha((float) 0.6);
                            }
                            if (params.x > 200 || params.x < -200) {
                                mView.setAlpha((float) 0.5);
                            }
                            if (params.x > 240 || params.x < -240) {
                                mView.setAlpha((float) 0.4);
                            }
                            if (params.x > 280 || params.x < -280) {
                                mView.setAlpha((float) 0.3);
                            }
                            if (params.x > 320 || params.x < -320) {
                                mView.setAlpha((float) 0.2);
                            }
                        }
                        try {
                            if (windowManager != null) {
                                windowManager.updateViewLayout(mView, params);
                            }
                        } catch (Exception e) {
                        }

                        return true;


                }

                // Other actions, such as CANCEL, are not consumed.
                return false;
            }
        });
    }

}
