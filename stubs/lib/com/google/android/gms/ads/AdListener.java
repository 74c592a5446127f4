/*
 * Stand-in for the ads SDK's AdListener: the callbacks the app overrides, all empty. The ad
 * stand-ins never call them, because no ad ever loads.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
