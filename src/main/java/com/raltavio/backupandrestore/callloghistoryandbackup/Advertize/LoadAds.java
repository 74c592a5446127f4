/*
 * Keeps one process-wide interstitial ad loaded and shows it in two cases: on demand with a random
 * chance, or right after a load when a caller asked for that. Banner ads stay hidden until they
 * fill. The singleton constructor starts the first load and every close starts another, so an ad
 * is usually ready. All callers share the static show-on-load flag, which is cleared after each
 * load.
 */
package com.raltavio.backupandrestore.callloghistoryandbackup.Advertize;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.raltavio.backupandrestore.callloghistoryandbackup.R;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.PreferenceManager;
import com.raltavio.backupandrestore.callloghistoryandbackup.utils.RatingDialogue;

import java.util.Random;

public class LoadAds {

    private final static String TAG = "LoadAds";
    /**
     * The first context passed in is kept for the life of the singleton, and later calls with
     * another context reuse the existing instance.
     */
    private static LoadAds loadAds;
    private static boolean isShowAdOnLoad;
    private final RatingDialogue ratingDialog;

    private InterstitialAd interstitialAds;
    private Context context;

    public static LoadAds getInstance(Context context) {
        if (loadAds == null) {

            loadAds = new LoadAds(context);
        }
        return loadAds;
    }

    public static LoadAds getInstance(Context context, boolean isShowAd) {
        // Sets the flag even when the instance already exists, so the next completed load shows
        // the ad at once.
        isShowAdOnLoad = isShowAd;
        if (loadAds == null) {

            loadAds = new LoadAds(context);
        }
        return loadAds;
    }

    private LoadAds(Context context) {
        this.context = context;
        ratingDialog = new RatingDialogue(context);

        interstitialAds = new InterstitialAd(context);
        interstitialAds.setAdUnitId(context.getResources().getString(R.string.intersial_id));
        interstitialAds.setAdListener(new ToastAdListener(context) {


            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                System.out.println(">>>> is show ad:::" + isShowAdOnLoad);
                if (isShowAdOnLoad) {
                    interstitialAds.show();
                }
                // Cleared after every load, so each request makes only one load show the ad
                // automatically.
                isShowAdOnLoad = false;
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Reloads after each close so the next show call finds an ad ready.
                AdLoard();
            }
        });
        AdLoard();

    }

    public void ratingDialogRandom(int no) {
        Random r = new Random();
        // no must be positive. With no = 5 the dialog appears on about one call in five, and only
        // while the app is not yet rated.
        int ratingNum = r.nextInt(no);
        Log.d(TAG, "ratingDialogRandom: " + ratingNum);
        if (ratingNum == 0) {
            if (!PreferenceManager.isRated()) {
                ratingDialog.displayRatingDialogue();
            }
        }
    }

    public void AdLoard() {
        interstitialAds.loadAd(new AdRequest.Builder().build());
    }

    public void showFullAd(int no) {
        Random r = new Random();
        int adNum = r.nextInt(no);
        Log.d("Advert random", "Ads num :- " + adNum);

        // With no = 1 the ad is always tried. Otherwise adNum must equal 1: for no = 3, adNum is
        // one of 0, 1 or 2, so about one call in three. When no ad is loaded, a new load starts
        // only if none is already in flight.
        if (no == 1) {
            if (interstitialAds != null && interstitialAds.isLoaded()) {
                interstitialAds.show();
            } else {
                if (!interstitialAds.isLoading()) {
                    AdLoard();
                }
            }
        } else if (adNum == 1) {
            if (interstitialAds != null && interstitialAds.isLoaded()) {
                interstitialAds.show();
            } else {
                if (!interstitialAds.isLoading()) {
                    AdLoard();
                }
            }

        }
    }

    public void LoadBanner(final AdView mAdView) {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B75B627161636D2592FF2A4837A8927C").build();
        mAdView.loadAd(adRequest);
        // Hidden until the listener below reports a fill, so an empty banner takes no space.
        mAdView.setVisibility(View.GONE);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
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
