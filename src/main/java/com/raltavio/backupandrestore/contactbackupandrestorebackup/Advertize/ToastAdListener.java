/*
 * Gives an AdListener whose callbacks all do nothing, so subclasses such as the one in LoadAds
 * override only the events they need.
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.Advertize;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public class ToastAdListener extends AdListener {
    private Context mContext;

    public ToastAdListener(Context context) {
        mContext = context;
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdLeftApplication() {

    }

    @Override
    public void onAdClosed() {

    }
}
