/*
 * Keeps one process-wide interstitial ad that is loaded at construction and reloaded after each
 * close. Helpers show it by random chance, reveal a banner only once it loads, and randomly prompt
 * for a rating. Both getInstance overloads create the singleton on first use. The two-argument
 * form can ask for the interstitial to appear as soon as it loads, through a static flag that the
 * load listener reads and clears.
 */
package com.raltavio.backupandrestore.contact.Advertize;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.raltavio.backupandrestore.contact.R;
import com.raltavio.backupandrestore.contact.utils.PreferenceManager;
import com.raltavio.backupandrestore.contact.utils.RatingDialogue;

import java.lang.ref.WeakReference;
import java.util.Random;

public class LoadAds {

    /**
     * Singleton shared by both getInstance overloads; nothing here resets it.
     */
    private static LoadAds loadAds;
    /**
     * Weak, so the long-lived singleton does not keep a screen alive; ratingDialogRandom skips the
     * prompt once it is cleared.
     */
    private WeakReference<Context> ratingContext;
    private Context context;
    /**
     * Static so the listener built in the constructor sees later requests; it is cleared after one
     * show so a later reload does not pop the ad again.
     */
    private static boolean isShowAdOnLoad = false;

    public static LoadAds getInstance(Context context) {
        if (loadAds == null)
            loadAds = new LoadAds(context);
        // The prompt shows on the screen that asks now, not on the first one (closed after a re-scan).
        loadAds.ratingContext = new WeakReference<>(context);
        return loadAds;
    }

    /**
     * If the ad is already loaded, it shows at once and the flag is cleared. Otherwise the flag
     * stays true and onAdLoaded shows the ad when loading finishes. On the very first call the
     * load has only just started, so the show is always deferred. This overload does not refresh
     * ratingContext.
     */
    public static LoadAds getInstance(Context context, boolean isShowAdOnLoad) {
        LoadAds.isShowAdOnLoad = isShowAdOnLoad;
        if (loadAds == null)
            loadAds = new LoadAds(context);
        if (isShowAdOnLoad && loadAds.interstitialAds.isLoaded()) {
            LoadAds.isShowAdOnLoad = false;
            loadAds.interstitialAds.show();
        }

        return loadAds;
    }

    private InterstitialAd interstitialAds;

    private static final String TAG = "LoadAds";

    private LoadAds(Context context) {
        // The ad gets the application context so the interstitial does not hold the calling
        // screen.
        this.context = context.getApplicationContext();
        ratingContext = new WeakReference<>(context);
        interstitialAds = new InterstitialAd(this.context);
        interstitialAds.setAdUnitId(this.context.getResources().getString(R.string.intersial_id));

        interstitialAds.setAdListener(new ToastAdListener(this.context) {
            public void onAdLoaded() {
                super.onAdLoaded();

                System.out.println(">>>> is show ad:::" + isShowAdOnLoad);
                if (isShowAdOnLoad) {
                    interstitialAds.show();
                }
                isShowAdOnLoad = false;
            }

            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            public void onAdClosed() {
                super.onAdClosed();
                // Starts the next load right after a close, so the following showFullAd usually
                // finds an ad ready.
                AdLoard();
            }
        });
        AdLoard();
    }

    /**
     * nextInt(val) yields 0 to val-1, so with val 5 the dialog has a 1-in-5 chance. It also needs
     * the app not to be rated yet and the context still to exist. A val of zero or less makes
     * nextInt throw.
     */
    public void ratingDialogRandom(int val) {
        int rand = new Random().nextInt(val);
        Log.d(TAG, "ratingDialogRandom: " + rand);

        Context activity = ratingContext.get();
        if (rand == 0 && !PreferenceManager.isRated() && activity != null) {
            RatingDialogue dialogue = new RatingDialogue(activity);
            dialogue.displayRatingDialogue();
        }

    }

    public void AdLoard() {
        interstitialAds.loadAd(new AdRequest.Builder().build());
    }

    /**
     * A val of 1 always tries to show. Otherwise the ad shows only when rand is 1, a 1-in-val
     * chance; with val 3, rand falls in 0 to 2. When no ad is loaded, a new load starts instead,
     * but only if none is in progress. A val of zero or less throws.
     */
    public void showFullAd(int val) {
        int rand = new Random().nextInt(val);
        Log.d("Advert random", "Ads num :- " + rand);
        if (val == 1) {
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
        mAdView.loadAd(new AdRequest.Builder()
                .addTestDevice("B75B627161636D2592FF2A4837A8927C").build());
        // The banner stays hidden until onAdLoaded makes it visible, so a failed load leaves no
        // empty ad space.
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
