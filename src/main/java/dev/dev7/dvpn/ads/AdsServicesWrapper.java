package dev.dev7.dvpn.ads;

import android.app.Activity;

import org.json.JSONObject;

/** Keeps the ad settings of the app data for the ad classes. */
public class AdsServicesWrapper {
    public static JSONObject AD_SERVICES_DETAILS = new JSONObject();

    public AdsServicesWrapper(Activity activity, JSONObject adServicesDetails) {
        AD_SERVICES_DETAILS = adServicesDetails;
    }
}
