/*
 * Gives empty bodies for the ad callbacks, so subclasses such as the interstitial listener in the
 * ad loader override only the events they handle.
 */
package com.raltavio.backupandrestore.callloghistoryandbackup.Advertize;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public class ToastAdListener extends AdListener {
    private Context mContext;

    /**
     * Creates a new ToastAdListener for the specified context.
     */
    public ToastAdListener(Context context) {
        mContext = context;
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onAdLeftApplication() {
    }
}
