/*
 * Stand-in for the ads SDK's banner AdView: an empty FrameLayout that layouts can inflate. loadAd
 * does nothing, so no banner ever loads and the listener is never called.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }
}
