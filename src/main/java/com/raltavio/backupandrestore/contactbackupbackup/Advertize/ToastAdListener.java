package com.raltavio.backupandrestore.contactbackupbackup.Advertize;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public class ToastAdListener extends AdListener {
    private Context mContext;

    public ToastAdListener(Context context) {
        this.mContext = context;
    }

    /**
     * Called when an ad is loaded.
     */
    @Override
    public void onAdLoaded() {
    }

    /**
     * Called when an ad is not loaded.
     */
    @Override
    public void onAdFailedToLoad(int errorCode) {
        switch (errorCode) {
            default:
                return;
        }
    }

    /**
     * Called when an ad opens an overlay that covers the screen.
     */
    @Override
    public void onAdOpened() {
    }

    /**
     * Called when an ad leaves the application (e.g., to go to the browser).
     */
    @Override
    public void onAdLeftApplication() {
    }

    /**
     * Called when an ad click in the ad overlay is returned to the application.
     */
    @Override
    public void onAdClosed() {
    }

}
