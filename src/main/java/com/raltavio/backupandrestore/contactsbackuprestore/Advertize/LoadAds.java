/*
 * Holds one interstitial ad in a lazily created singleton and starts loading it at construction.
 * After each close it loads the ad again, so a loaded ad is usually ready. The ad is shown either
 * as soon as a load completes, when the static isShowAdOnLoad flag is set through getInstance, or
 * on request through showFullAd with random gating. It also loads banner ads and sometimes offers
 * a rating dialog.
 */
package com.raltavio.backupandrestore.contactsbackuprestore.Advertize;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.raltavio.backupandrestore.contactsbackuprestore.R;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.PreferenceManager;
import com.raltavio.backupandrestore.contactsbackuprestore.utils.RatingDialogue;

import java.util.Random;

public class LoadAds {
    private static final String TAG = "LoadAds";
    /**
     * Only the context passed on the first getInstance call is kept; later contexts are ignored.
     */
    private static LoadAds loadAds;
    /**
     * Shared by every caller and cleared after each completed load, so a true value affects only
     * the next load.
     */
    private static boolean isShowAdOnLoad = false;
    private Context context;

    private InterstitialAd interstitialAds;

    private final RatingDialogue ratingDialog;

    public static LoadAds getInstance(Context context) {
        if (loadAds == null) {
            loadAds = new LoadAds(context);
        }
        return loadAds;
    }


    /**
     * Sets the flag even when the instance already exists, so the next completed load shows the
     * ad.
     */
    public static LoadAds getInstance(Context context, boolean isShowAd) {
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

        // The base listener's callbacks are empty, so the super calls here add nothing.
        interstitialAds.setAdListener(new ToastAdListener(context) {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                System.out.println(">>>> is show ad:::" + isShowAdOnLoad);
                if (isShowAdOnLoad) {
                    interstitialAds.show();
                }
                isShowAdOnLoad = false;
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Reloading on close keeps a fresh ad ready for the next showFullAd call.
                AdLoard();
            }
        });
        AdLoard();
    }

    /**
     * nextInt(i) yields 0 to i-1, so with i = 5 the dialog appears about one time in five, and
     * only while not rated; i must be positive or nextInt throws.
     */
    public void ratingDialogRandom(int i) {

        int rand = new Random().nextInt(i);
        Log.d(TAG, "ratingDialogRandom: " + rand);
        if (rand == 0 && !PreferenceManager.isRated()) {
            ratingDialog.displayRatingDialogue();
        }


    }

    public void AdLoard() {
        AdRequest adRequest = new AdRequest.Builder().build();

        interstitialAds.loadAd(adRequest);

    }

    /**
     * When i is 1 the ad is always attempted. Otherwise only rand == 1 proceeds: with i = 3,
     * values 0, 1 and 2 are possible and one of them shows the ad. If no ad is loaded and none is
     * loading, a load starts instead of a show.
     */
    public void showFullAd(int i) {

        int rand = new Random().nextInt(i);

        Log.d("Advert random", "Ads num :- " + rand);

        if (i == 1) {
            if (interstitialAds != null && interstitialAds.isLoaded()) {
                interstitialAds.show();
            } else if (!interstitialAds.isLoading()) {
                AdLoard();
            }
        } else {
            if (rand == 1) {
                if (interstitialAds != null && interstitialAds.isLoaded()) {
                    interstitialAds.show();
                } else if (!interstitialAds.isLoading()) {
                    AdLoard();
                }
            }
        }


    }


    public void LoadBanner(final AdView mAdView) {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B75B627161636D2592FF2A4837A8927C").build();
        mAdView.loadAd(adRequest);
        // The banner stays hidden until its listener sees a completed load and makes it visible.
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
