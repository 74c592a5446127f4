/*
 * Keeps a single interstitial ad preloaded and shows it either right after it loads, when asked
 * to, or at random. It also loads banners and sometimes shows a rating dialog. The constructor
 * starts the first load, and closing an ad starts the next, so an ad is usually ready. The static
 * flag isShowAdOnLoad is shared by getInstance and the load listener, so a requested show happens
 * once: at once if an ad is ready, otherwise on the next load.
 */
package com.raltavio.backupandrestore.contactbackupandrestorebackup.Advertize;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.R;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.PreferenceManager;
import com.raltavio.backupandrestore.contactbackupandrestorebackup.utils.RatingDialogue;

import java.util.Random;

public class LoadAds {

    private static final String TAG = "LoadAds";

    /**
     * Cleared after every show attempt so that a later reload does not pop up an ad nobody asked
     * for.
     */
    private static boolean isShowAdOnLoad = false;
    private final RatingDialogue ratingDialog;
    private InterstitialAd interstitialAds;

    private static LoadAds loadAds;
    private Context context;

    /**
     * Only the first caller's context is kept; contexts passed on later calls are ignored.
     */
    public static LoadAds getInstance(Context context) {
        if (loadAds == null) {
            loadAds = new LoadAds(context);
        }
        return loadAds;
    }


    /**
     * The flag is set before the instance is created, so on a first call, when no ad has loaded
     * yet, onAdLoaded sees it and shows the ad when it arrives.
     */
    public static LoadAds getInstance(Context context, boolean isShowAdOnLoad) {
        LoadAds.isShowAdOnLoad = isShowAdOnLoad;

        if (loadAds == null) {
            loadAds = new LoadAds(context);
        }
        if (LoadAds.isShowAdOnLoad && loadAds.interstitialAds.isLoaded()) {
            loadAds.interstitialAds.show();
            LoadAds.isShowAdOnLoad = false;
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
                if (isShowAdOnLoad)
                    interstitialAds.show();

                // Reset whether or not an ad was shown, so only one load reacts to a request.
                isShowAdOnLoad = false;
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();

                // Reloading on close keeps the next ad ready for showFullAd.
                AdLoard();
            }
        });

        AdLoard();

    }


    /**
     * nextInt needs a positive bound, and a zero or negative value throws. With 5 the result is 0
     * to 4, so there is a 1-in-5 chance, and only for users not yet marked as rated.
     */
    public void ratingDialogRandom(int adsProbability) {
        int ratingDialogue = new Random().nextInt(adsProbability);

        Log.d(TAG, "ratingDialogRandom: " + ratingDialogue);

        if (ratingDialogue == 0 && !PreferenceManager.isRated()) {
            ratingDialog.displayRatingDialogue();
        }

    }

    public void AdLoard() {

        interstitialAds.loadAd(new AdRequest.Builder().build());
    }

    /**
     * A bound of 1 always tries to show, because nextInt(1) is always 0 and the ads == 1 test
     * could never pass. Any other bound shows only when the draw is 1; for example, 4 gives 0 to
     * 3, a 1-in-4 chance.
     */
    public void showFullAd(int adsProbability) {
        int ads = (new Random().nextInt(adsProbability));
        Log.d("Advert random", "Ads num :- " + ads);

        if (adsProbability == 1) {
            if (interstitialAds != null && interstitialAds.isLoaded()) {
                interstitialAds.show();
            } else if (!interstitialAds.isLoading()) {
                AdLoard();
            }
        } else
            if (ads == 1) {
            if (interstitialAds != null && interstitialAds.isLoaded()) {
                interstitialAds.show();
            } else if (!interstitialAds.isLoading()) {
                AdLoard();
            }
        }
    }

    /**
     * The banner stays hidden until it has loaded, so an empty ad slot never takes up layout
     * space.
     */
    public void LoadBanner(final AdView mAdView) {
        mAdView.loadAd(new AdRequest.Builder().addTestDevice("B75B627161636D2592FF2A4837A8927C").build());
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
