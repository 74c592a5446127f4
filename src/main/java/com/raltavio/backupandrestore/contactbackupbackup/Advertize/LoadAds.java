/*
 * Manages one shared interstitial ad that reloads itself after each close, and shows it on request
 * or by chance. The same class can also show a rating dialog by chance and load banners that stay
 * hidden until they fill. getInstance creates the singleton on its first call and keeps that
 * call's context. The two-argument form also sets a static flag that makes the interstitial appear
 * as soon as it loads, or at once if it is already loaded. onAdLoaded clears the flag, so each
 * such request shows at most one ad.
 */
package com.raltavio.backupandrestore.contactbackupbackup.Advertize;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.raltavio.backupandrestore.contactbackupbackup.R;
import com.raltavio.backupandrestore.contactbackupbackup.utils.PreferenceManager;
import com.raltavio.backupandrestore.contactbackupbackup.utils.RatingDialogue;

import java.util.Random;

public class LoadAds {
    private Context context;
    private static LoadAds loadAds;
    private InterstitialAd interstitialAds;
    private final RatingDialogue ratingDialog;
    private static final String TAG="LoadAds";

    /**
     * Static so getInstance can set it before the instance exists; onAdLoaded reads it.
     */
    private static boolean isShowAdOnLoad;

    public static LoadAds getInstance(Context c) {
        if (loadAds == null) {
            loadAds = new LoadAds(c);
        }
        return loadAds;
    }

    public static LoadAds getInstance(Context c, boolean mIsShowAdOnLoad) {
        isShowAdOnLoad=mIsShowAdOnLoad;
        if (loadAds == null) {
            loadAds = new LoadAds(c);
        } else if (isShowAdOnLoad && loadAds.interstitialAds.isLoaded()) {
            isShowAdOnLoad = false;
            loadAds.interstitialAds.show();
        }
        return loadAds;
    }

    private LoadAds(Context c) {
        this.context = c;
        ratingDialog=new RatingDialogue(c);
        interstitialAds = new InterstitialAd(c);
        interstitialAds.setAdUnitId(context.getResources().getString(R.string.intersial_id));
        interstitialAds.setAdListener(new ToastAdListener(context) {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                System.out.println(">>>> is show ad:::"+isShowAdOnLoad);
                if(isShowAdOnLoad) {
                    interstitialAds.show();
                }
                // Cleared even when nothing was shown, so the reload after a close does not pop up
                // by itself.
                isShowAdOnLoad = false;
            }

            @Override
            public void onAdFailedToLoad(int error) {
                super.onAdFailedToLoad(error);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Starts loading the next ad right after a close, so a later showFullAd usually
                // finds one ready.
                AdLoard();
            }
        });
        AdLoard();
    }

    /**
     * nextInt(max) returns 0 to max-1, so with max 5 the dialog has a one-in-five chance, and
     * never once rated; max must be positive or nextInt throws.
     */
    public void ratingDialogRandom(int max) {
        int num=new Random().nextInt(max);
        Log.d(TAG,"ratingDialogRandom: "+num);
        if(num==0 && !PreferenceManager.isRated())
            ratingDialog.displayRatingDialogue();
    }

    public void AdLoard() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAds.loadAd(adRequest);
    }

    /**
     * With max 1 the ad is shown every time it is loaded. Otherwise it is shown only when num is
     * 1, so max 3 gives a one-in-three chance. When no ad is ready, a load starts unless one is
     * already running, and nothing is shown this time.
     */
    public void showFullAd(int max) {
        int num = new Random().nextInt(max);
        Log.d("Advert random", "Ads num :- " + num);

        if (max == 1) {
            if (interstitialAds != null && interstitialAds.isLoaded()) {
                interstitialAds.show();
            } else {
                if (!interstitialAds.isLoading()) {
                    AdLoard();
                }
            }
        } else {
            if (num == 1) {
                if (interstitialAds != null && interstitialAds.isLoaded()) {
                    interstitialAds.show();
                } else {
                    if (!interstitialAds.isLoading()) {
                        AdLoard();
                    }
                }
            }
        }


    }

    public void LoadBanner(final AdView mAdView) {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B75B627161636D2592FF2A4837A8927C").build();
        mAdView.loadAd(adRequest);
        // Kept hidden until onAdLoaded makes it visible, so an unfilled banner takes no space.
        mAdView.setVisibility(View.GONE);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }

        });


    }
}
