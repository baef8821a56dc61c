// Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what the app calls.
// Loading succeeds for any non-empty unit id; showing toasts the unit id in place of the ad and
// then reports the ad dismissed.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {
    private final String adUnitId;
    private FullScreenContentCallback callback;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        if (adUnitId == null || adUnitId.isEmpty()) loadCallback.onAdFailedToLoad(new LoadAdError());
        else loadCallback.onAdLoaded(new InterstitialAd(adUnitId));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        Toast.makeText(activity, "Ad " + adUnitId, Toast.LENGTH_SHORT).show();
        if (callback != null) callback.onAdDismissedFullScreenContent();
    }
}
