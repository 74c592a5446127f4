/*
 * Hosts a layout as a floating system overlay window that the user can drag around and throw away
 * sideways. setLayout inflates the layout, adds it to the WindowManager and attaches touch
 * handling; dismissDialog removes it, and isShowing reports whether a view is currently added.
 * Every touch goes both to a GestureDetector, which dismisses on a fast horizontal fling, and to a
 * drag handler. The drag handler moves the window with the finger and fades it with horizontal
 * distance. On release it dismisses past 400 px, or otherwise snaps back to the centre.
 */
package com.raltavio.backupandrestore.contact.CallerDialog;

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
    private final GestureDetector gestureDetector;
    private final WindowManager.LayoutParams params;
    private final WindowManager windowManager;
    private final Context mContext;
    /**
     * Becomes true when setLayout adds a view, and false only after removeView succeeds.
     */
    private boolean isShowing = false;
    private ViewGroup mView;
    /**
     * Fling speed is measured as a fraction of the device's maximum fling velocity. For example,
     * with a maximum of 8000 px/s, a horizontal speed of 1000 px/s gives 0.125, which is above
     * 0.10 and dismisses the window. A fast vertical fling is reported as handled but does not
     * dismiss.
     */
    private final GestureDetector.SimpleOnGestureListener flingGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            final ViewConfiguration vc = ViewConfiguration.get(mContext);

            final float maxVelocity = vc.getScaledMaximumFlingVelocity();
            final float velX_percent = Math.abs(velocityX) / maxVelocity;
            final float velY_percent = Math.abs(velocityY) / maxVelocity;

            final boolean dismissX = velX_percent > 0.10f;
            final boolean dismissY = velY_percent > 0.10f;

            if (dismissX) {
                dismissDialog();
                return true;
            }
            // onTouch ignores the detector's result, so this return value does not change how the
            // touch is handled.
            return dismissY;
        }
    };


    public SwipableDialog(Context context) {
        this.mContext = context;
        gestureDetector = new GestureDetector(context, flingGestureListener);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // TYPE_PHONE draws above other apps. NOT_FOCUSABLE keeps key input with the app
        // underneath, and LAYOUT_NO_LIMITS lets the window be dragged past the screen edges.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // With centre gravity, x and y are offsets from the screen centre, so x = 0 is the
        // resting, centred position.
        params.gravity = Gravity.CENTER;

    }

    /**
     * Each call inflates and adds a new view and replaces mView, and dismissDialog removes only
     * the latest view, so callers check isShowing before calling this.
     */
    public void setLayout(int layout) {
        LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(this.mContext.LAYOUT_INFLATER_SERVICE);
        // Inflating with no parent means the window params above, not the layout root's own
        // params, set the size.
        mView = (ViewGroup) inflater.inflate(layout, null);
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
     * Errors from removeView are swallowed; isShowing then stays true.
     */
    public void dismissDialog() {
        try {
            if (windowManager != null && mView != null) {
                windowManager.removeView(mView);
                this.isShowing = false;
            }
        } catch (Exception E) {
        }
    }


    private void dialogSwipeAnimation(final ViewGroup mView) {

        // On ACTION_DOWN the listener records the window's starting position and the raw touch
        // point; each move offsets from those values, so the window follows the finger without
        // drift.
        mView.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;
            public float x1, x2;
            int MIN_DISTANCE = 400;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event is fed to the fling detector first, so flings are seen even though
                // this listener consumes the events.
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


                        // A release more than 400 px from centre on either side dismisses the
                        // window. A shorter drag snaps back; for example, releasing at x = 250
                        // resets x to 0 and alpha to 1.
                        if (params.x > MIN_DISTANCE || params.x < -MIN_DISTANCE) {
                            dismissDialog();
                        }
                        if (params.x != 0) {
                            params.x = 0;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                mView.setAlpha(1);
                        }
                        try {
                            if (windowManager != null) {
                                windowManager.updateViewLayout(mView, params);
                            }
                        } catch (Exception e) {

                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Raw screen coordinates are used because the view itself moves under the
                        // finger, which would skew view-relative positions.
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                            if(params.x < MIN_DISTANCE || params.x > -MIN_DISTANCE){
                                // Opacity drops by 0.1 for each 40 px of horizontal offset, and
                                // later checks overwrite earlier ones. For example, x = 130 passes
                                // the 40, 80 and 120 thresholds and ends at alpha 0.7; the lowest
                                // value is 0.2, beyond 320 px.
                                if(params.x > 40 || params.x < -40){
                                    mView.setAlpha((float) 0.9);
                                }
                                if(params.x > 80 || params.x < -80){
                                    mView.setAlpha((float) 0.8);
                                }
                                if(params.x > 120 || params.x < -120){
                                    mView.setAlpha((float) 0.7);
                                }
                                if(params.x > 160 || params.x < -160){
                                    mView.setAlpha((float) 0.6);
                                }
                                if(params.x > 200 || params.x < -200){
                                    mView.setAlpha((float) 0.5);
                                }
                                if(params.x > 240 || params.x < -240){
                                    mView.setAlpha((float) 0.4);
                                }
                                if(params.x > 280 || params.x < -280){
                                    mView.setAlpha((float) 0.3);
                                }
                                if(params.x > 320 || params.x < -320){
                                    mView.setAlpha((float) 0.2);
                                }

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
                return false;
            }
        });
    }
}
