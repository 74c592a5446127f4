/*
 * Shows an inflated layout as a floating window added directly to WindowManager, which the user
 * can drag and throw away sideways. setLayout inflates the view, adds it, marks it showing and
 * attaches the touch handler; dismissDialog removes it and clears the flag. Each touch event goes
 * both to a GestureDetector, whose fling listener dismisses on a fast horizontal fling, and to a
 * drag handler. The drag handler moves the window by rewriting the shared params x and y, and
 * fades it with distance. That single params object is used for every view this instance adds.
 */
package com.raltavio.backupandrestore.backupcontacts.CallerDialog;

import android.content.Context;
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
     * Fling speed is divided by the device's maximum fling velocity, so 0.1 means a tenth of it.
     * With a maximum of 8000 px/s, a sideways fling at 1000 gives 0.125 and dismisses, while one
     * at 600 gives 0.075 and does not. A fast vertical fling is consumed but does not dismiss.
     */
    private final GestureDetector.SimpleOnGestureListener flingGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
            int maximum = ViewConfiguration.get(mContext).getScaledMaximumFlingVelocity();
            float absX = Math.abs(velocityX) / maximum;
            float absY = Math.abs(velocityY) / maximum;
            if (absX > .1f) {
                dismissDialog();
                return true;
            }
            return absY > .1f;
        }
    };

    private final GestureDetector gestureDetector;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;
    private final Context mContext;
    private ViewGroup mView;
    private boolean isShowing = false;

    public SwipableDialog(Context context) {
        mContext = context;
        gestureDetector =new GestureDetector(context,flingGestureListener);
        windowManager = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE));
        params = new WindowManager.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 2002, 262664, -3);

        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // With centre gravity, params.x and params.y are offsets from the screen centre, so x = 0
        // is the resting place that a release snaps back to.
        params.gravity = Gravity.CENTER;

    }
    /**
     * Each call inflates and adds a new view and replaces mView, so dismissDialog can only remove
     * the latest one. Callers check isShowing first.
     */
    public void setLayout(int resLayout){
        mView = (ViewGroup) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resLayout, null);
        windowManager.addView(mView,params);
        isShowing = true;
        dialogSwipeAnimation(mView);
    }
    public boolean isShowing(){
        return isShowing;
    }
    public ViewGroup getView(){
        return mView;
    }

    /**
     * The flag is cleared only after removeView succeeds. An exception, such as removing a view
     * that is not attached, is swallowed and leaves the flag as it was.
     */
    public void dismissDialog() {
        try {
            if(windowManager != null && mView != null){
                windowManager.removeView(mView);
                isShowing = false;
            }
        }catch (Exception e){

        }
    }
    private void dialogSwipeAnimation(ViewGroup mView1) {
        // The listener goes on the mView field; the mView1 parameter is not read.
        mView.setOnTouchListener(new View.OnTouchListener() {
            // Sideways offset in pixels from the centre; releasing beyond it in either direction
            // dismisses the window.
            int MIN_DISTANCE = 400;
            public float x1;
            public float x2;
            private float initialTouchX;
            private float initialTouchY;
            private int initialX;
            private int initialY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                switch (event.getAction()) {
                    // Records the window position and the raw touch point, so later moves are
                    // measured from where the drag began.
                    case 0:
                        this.initialX = params.x;
                        this.initialY = params.y;
                        this.initialTouchX = event.getRawX();
                        this.initialTouchY = event.getRawY();
                        this.x1 = event.getX();
                        return true;
                    // A release past 400 px, such as x = 450, removes the window. Otherwise x
                    // returns to 0 and full opacity; for example, a release at x = 300 snaps back
                    // to the centre. Updating a window that was just removed throws, and that
                    // exception is swallowed.
                    case 1:
                        if ((params.x > MIN_DISTANCE || params.x < MIN_DISTANCE * -1)) {
                            dismissDialog();
                        }
                        if (params.x != 0) {
                            params.x = 0;
                            if (Build.VERSION.SDK_INT >= 11) {
                                v.setAlpha(1.0f);
                            }
                        }
                        if (windowManager != null) {
                            try {
                                windowManager.updateViewLayout(v, params);
                            } catch (Exception e) {
                            }
                        }

                        return true;
                    case 2:
                        // Raw screen coordinates are used because the window moves under the
                        // finger, so coordinates relative to the view would shift with each
                        // update.
                        params.x = this.initialX + ((int) (event.getRawX() - this.initialTouchX));
                        params.y = this.initialY + ((int) (event.getRawY() - this.initialTouchY));
                        // Fade the dialog out as it is dragged sideways
                        if (Build.VERSION.SDK_INT >= 11) {
                            // Opacity falls by 0.1 for every 40 px, from 0.9 past 40 down to 0.2
                            // past 320. The checks run in rising order, so the last one that
                            // matches wins: x = -250 ends at 0.4. Within 40 px the opacity is left
                            // unchanged.
                            if ((params.x < MIN_DISTANCE || params.x > MIN_DISTANCE * -1)) {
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
                        if (windowManager != null) {
                            try {
                                windowManager.updateViewLayout(v, params);
                            } catch (Exception e2) {
                            }
                        }
                        return true;
                    // Any other action is not consumed here.
                    default:
                        return false;
                }
            }
        });
    }
}
