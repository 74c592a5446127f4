/*
 * Ad listener base whose callbacks do nothing, so subclasses such as the interstitial listener in
 * LoadAds override only what they need and can call super without side effects.
 */
package com.raltavio.backupandrestore.contact.Advertize;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class ToastAdListener extends AdListener {
    private Context mContext;

    /**
     * Creates a new {@code ToastAdListener}.
     */
    public ToastAdListener(Context context) {
        mContext = context;
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Each known load error code is matched but nothing is done for it, so load failures are
        // silently ignored.
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                break;
        }
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdLeftApplication() {
    }
}
