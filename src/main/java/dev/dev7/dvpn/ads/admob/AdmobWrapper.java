/*
 * Starts the mobile ads library and calls onInitialized once it reports a status, whatever that
 * status says; the activity argument is not used.
 */
package dev.dev7.dvpn.ads.admob;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.MobileAds;

import dev.dev7.dvpn.api.APIJobListener;

public final class AdmobWrapper {

    public static void initAdmobWrapper(Activity activity, Context context, APIJobListener onInitialized) {
        MobileAds.initialize(context, initializationStatus -> onInitialized.OnJobDone());
    }
}
