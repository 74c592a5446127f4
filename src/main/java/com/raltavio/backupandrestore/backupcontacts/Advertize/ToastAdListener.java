/*
 * Provides an AdListener whose callbacks all do nothing, so LoadAds overrides only the events it
 * needs; the given Context is kept in mContext.
 */
package com.raltavio.backupandrestore.backupcontacts.Advertize;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public class ToastAdListener extends AdListener {
    private Context mContext;

    public ToastAdListener(Context context) {
        this.mContext = context;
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

    @Override
    public void onAdOpened() {

    }

    @Override
    public void onAdLoaded() {

    }
}
