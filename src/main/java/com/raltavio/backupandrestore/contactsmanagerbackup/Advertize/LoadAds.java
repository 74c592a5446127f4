/*
 * Keeps one process-wide interstitial ad that reloads itself after each close. It shows that ad on
 * request, by random chance, or as soon as it finishes loading. It also loads banner ads and
 * randomly offers a rating dialogue. getInstance builds the singleton on its first call with the
 * context it is given, and later contexts are ignored. The two-argument getInstance sets a static
 * show-on-load flag, which the load listener reads once and then clears.
 */
package com.raltavio.backupandrestore.contactsmanagerbackup.Advertize;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.raltavio.backupandrestore.contactsmanagerbackup.R;
import com.raltavio.backupandrestore.contactsmanagerbackup.utils.PreferenceManager;
import com.raltavio.backupandrestore.contactsmanagerbackup.utils.RatingDialogue;

import java.util.Random;

public class LoadAds {

    private static final String TAG = "LoadAds";
    private Context context;
    private static LoadAds loadAds;
    private InterstitialAd interstitialAds;
    private static boolean isShowAdOnLoad = false;
    private final RatingDialogue ratingDialog;


    public static LoadAds getInstance(Context context) {
        if (loadAds == null) {
            loadAds = new LoadAds(context);
        }

        return loadAds;
    }

    /**
     * Sets the flag even when the instance already exists, so the next completed load shows the ad
     * at once.
     */
    public static LoadAds getInstance(Context context, boolean showAdOnLoad) {
        isShowAdOnLoad = showAdOnLoad;
        if (loadAds == null) {
            loadAds = new LoadAds(context);
        }

        return loadAds;
    }


    private LoadAds(Context context) {
        this.context = context;
        this.ratingDialog = new RatingDialogue(context);

        interstitialAds = new InterstitialAd(context);
        interstitialAds.setAdUnitId(context.getResources().getString(R.string.intersial_id));
        interstitialAds.setAdListener(new ToastAdListener(context) {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                System.out.println(">>>> is show ad:::" + isShowAdOnLoad);
                // The flag is cleared after every load, whether or not the ad was shown, so one
                // request causes at most one automatic show.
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
                // Reloading after each close keeps an ad ready for the next showFullAd call.
                AdLoard();
            }
        });

        // The first load starts as soon as the singleton is built.
        AdLoard();
    }

    /**
     * Shows the rating dialogue with a chance of 1 in num, unless the user has already rated. For
     * example, num 5 draws from 0 to 4, so one value in five triggers it. num must be positive or
     * Random.nextInt throws.
     */
    public void ratingDialogRandom(int num){
        int nextInt = new Random().nextInt(num);
        Log.d(TAG, "ratingDialogRandom: " + nextInt);
        if (nextInt == 0 && !PreferenceManager.isRated()){
            ratingDialog.displayRatingDialogue();
        }
    }

    public void AdLoard() {
        interstitialAds.loadAd(new AdRequest.Builder().build());
    }

    /**
     * When randomNo is 1, it always tries to show. For any other value it tries only when the draw
     * equals 1, so randomNo 3 gives a chance of one in three. If no ad is loaded and no load is in
     * flight, a new load starts instead.
     */
    public void showFullAd(int randomNo) {
        int adnum = new Random().nextInt(randomNo);

        Log.d("Advert random", "Ads num :- " + adnum);
        if (randomNo == 1) {
            if (interstitialAds != null && interstitialAds.isLoaded()) {
                interstitialAds.show();
            } else if (!interstitialAds.isLoading()) {
                AdLoard();
            }
        } else {
            if (adnum == 1) {
                if (interstitialAds != null && interstitialAds.isLoaded()) {
                    interstitialAds.show();
                } else if (!interstitialAds.isLoading()) {
                    AdLoard();
                }
            }
        }
    }

    public void LoadBanner(final AdView mAdView) {

        mAdView.loadAd(new AdRequest.Builder().addTestDevice("B75B627161636D2592FF2A4837A8927C").build());
        // The banner stays hidden until its listener reports a load, so a failed load leaves no
        // empty space.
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
