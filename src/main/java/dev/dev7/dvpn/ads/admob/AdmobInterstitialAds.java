/*
 * Looks up the ad unit id for a placement under the "admob" object of the shared ad settings and
 * loads an interstitial for it. When loading works, the listener first gets onInterstitialAdLoaded
 * with the ad, which the caller then shows, and later gets onInterstitialAdShowDone once that ad
 * is dismissed. When the placement has no id or loading fails, onInterstitialAdShowDone is called
 * alone. The guaranteed flag is only passed through to the listener unchanged.
 */
package dev.dev7.dvpn.ads.admob;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import dev.dev7.dvpn.ads.AdsServicesWrapper;

import org.json.JSONObject;

/**
 * Loads the interstitial of a placement from the admob settings. A placement that is off (no unit
 * id) or fails to load goes straight to onInterstitialAdShowDone, as does a shown ad once it is
 * closed.
 */
public class AdmobInterstitialAds {

    /**
     * onInterstitialAdShowDone is the one signal a caller can wait on to move on, whether or not
     * an ad ever appeared.
     */
    public interface InterstitialAdListener {
        void onInterstitialAdLoaded(boolean guaranteed, InterstitialAd interstitialAd);

        void onInterstitialAdShowDone();
    }

    public AdmobInterstitialAds(Activity activity, Context context, String placement, boolean guaranteed,
                                InterstitialAdListener listener) {
        JSONObject admob = AdsServicesWrapper.AD_SERVICES_DETAILS.optJSONObject("admob");
        // A missing admob object and a missing placement key both give an empty id. For example,
        // settings {} or {"admob":{}} end at once with no request.
        String adUnitId = admob == null ? "" : admob.optString(placement);
        if (adUnitId.isEmpty()) {
            listener.onInterstitialAdShowDone();
            return;
        }
        InterstitialAd.load(context, adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // The dismiss callback is attached before the ad is handed to the listener, so
                // closing the ad after the caller shows it still ends with
                // onInterstitialAdShowDone.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        listener.onInterstitialAdShowDone();
                    }
                });
                listener.onInterstitialAdLoaded(guaranteed, interstitialAd);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                listener.onInterstitialAdShowDone();
            }
        });
    }
}
