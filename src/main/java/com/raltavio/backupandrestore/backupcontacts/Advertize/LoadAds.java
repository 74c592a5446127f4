/*
 * Keeps one shared interstitial ad. It is loaded when the single instance is built and reloaded
 * after each close. It is shown at once on load when getInstance sets the static isShowAdOnLoad
 * flag, or by random chance in showFullAd. Banner ads stay hidden until they arrive, and the
 * rating dialogue can be offered at random.
 */
package com.raltavio.backupandrestore.backupcontacts.Advertize;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.raltavio.backupandrestore.backupcontacts.R;
import com.raltavio.backupandrestore.backupcontacts.utils.PreferenceManager;
import com.raltavio.backupandrestore.backupcontacts.utils.RatingDialogue;

import java.util.Random;

public class LoadAds {
    private static final String TAG = "LoadAds";
    private static LoadAds loadAds;
    private InterstitialAd interstitialAds;
    /**
     * Static so getInstance can set it before or after the instance exists; it is cleared after
     * every load and every close, so one setting shows at most one ad.
     */
    private static boolean isShowAdOnLoad;
    private final RatingDialogue ratingDialog;
    private Context context;

    public static LoadAds getInstance(Context context) {
        if (loadAds == null) {
            loadAds = new LoadAds(context);
        }
        return loadAds;
    }

    /**
     * Sets the flag even when the instance already exists, so the next completed load shows the ad
     * immediately.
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
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                isShowAdOnLoad = false;
                // Requests a new ad right after a close so one is ready for the next showFullAd.
                AdLoard();
            }
        });
        AdLoard();

    }


    /**
     * Chance is 1 in randomNum, and only when not yet rated; e.g. randomNum 5 gives 0 to 4 and
     * only 0 triggers. randomNum must be positive or nextInt throws.
     */
    public void ratingDialogRandom(int randomNum) {
        Random random = new Random();
        int randomInteger = random.nextInt(randomNum);
        Log.d(TAG, "ratingDialogRandom: " + randomInteger);
        if (randomInteger == 0) {
            if (!PreferenceManager.isRated())
                ratingDialog.displayRatingDialogue();
        }
    }


    public void AdLoard() {
        interstitialAds.loadAd(new AdRequest.Builder().build());
    }

    public void showFullAd(int randomNum) {
        Random random = new Random();
        int randomInteger = random.nextInt(randomNum);
        Log.d("Advert random", "Ads num :- " + randomInteger);

        // nextInt(1) only returns 0, which never matches the check below, so randomNum 1 is
        // handled as always show.
        if (randomNum == 1) {
            if (interstitialAds != null && interstitialAds.isLoaded()) {
                interstitialAds.show();
            } else {
                if (!interstitialAds.isLoading())
                    AdLoard();
            }
        } else {

            // Chance is 1 in randomNum, e.g. randomNum 3 yields 0, 1 or 2 and only 1 shows; with
            // nothing loaded, a load starts unless one is running.
            if (randomInteger == 1) {
                if (interstitialAds != null && interstitialAds.isLoaded()) {
                    interstitialAds.show();
                } else {
                    if (!interstitialAds.isLoading())
                        AdLoard();
                }
            }
        }

    }


    public void LoadBanner(final AdView mAdView) {


        AdRequest.Builder adBuilder = new AdRequest.Builder();
        adBuilder.addTestDevice("B75B627161636D2592FF2A4837A8927C");
        AdRequest adRequest = adBuilder.build();

        mAdView.loadAd(adRequest);
        // Hidden until onAdLoaded makes it visible, so a failed banner takes no space.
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
