// Stand-in for the User Messaging Platform (consent) SDK, which no registry here serves: only what the app calls.
// Consent is REQUIRED until the user has agreed once in the form, then OBTAINED; the answer is
// kept in SharedPreferences.
package com.google.android.ump;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

public class UserMessagingPlatform {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ump_consent", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation() {
            public void requestConsentInfoUpdate(android.app.Activity activity, ConsentRequestParameters params,
                                                 OnConsentInfoUpdateSuccessListener onSuccess,
                                                 OnConsentInfoUpdateFailureListener onFailure) {
                // Reports success at once without a request; the real SDK fetches consent
                // information over the network asynchronously.
                onSuccess.onConsentInfoUpdateSuccess();
            }

            public boolean isConsentFormAvailable() {
                return true;
            }

            public int getConsentStatus() {
                // Never returns NOT_REQUIRED or UNKNOWN, unlike the real SDK.
                return prefs(context).getBoolean("obtained", false) ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
            }
        };
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener onSuccess,
                                       OnConsentFormLoadFailureListener onFailure) {
        onSuccess.onConsentFormLoadSuccess((activity, listener) -> new AlertDialog.Builder(activity)
                .setTitle("Consent")
                .setMessage("This app asks for your consent to show personalised ads.")
                .setCancelable(false)
                .setPositiveButton("Agree", (dialog, which) -> {
                    prefs(activity).edit().putBoolean("obtained", true).apply();
                    listener.onConsentFormDismissed(null);
                })
                .show());
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }
}
