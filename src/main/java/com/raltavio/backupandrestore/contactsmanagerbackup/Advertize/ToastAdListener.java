/*
 * An AdListener base whose callbacks do nothing; LoadAds subclasses it and overrides only the
 * events it acts on. The failure switch receives the error code, but each of its cases takes no
 * action.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.Advertize;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

public class ToastAdListener extends AdListener {

    private Context mContext;
    public ToastAdListener(Context context) {

        mContext = context;
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdFailedToLoad(int i) {
        switch (i){
            case 1:
                break;
            case 0:
                break;
            case 2:
                break;
            case 3:
                break;
        }
    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdLeftApplication() {

    }

    @Override
    public void onAdClosed() {
    }

}
