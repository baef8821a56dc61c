/*
 * Network helpers for the app's start-up: a connectivity check, an error dialog with an optional
 * retry button, and an IP lookup that stores the user's IP and country in AppConfigs.
 */
package dev.dev7.dvpn.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import dev.dev7.dvpn.utils.AppConfigs;

import org.json.JSONObject;

import java.util.function.Consumer;

public final class NetworkUtils {

    public static boolean isNetworkConnected(Activity activity) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network counts as offline, and so does a network that is still connecting.
        return networkInfo != null && networkInfo.isConnected();
    }

    /** The dialog gets a retry button only when there is something to retry. */
    public static void showNetworkError(Activity activity, String title, String description, String details,
                                        boolean cancelable, Runnable retry) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(description + "\n\n" + details)
                .setCancelable(cancelable);
        // With a null retry and cancelable set to false, the dialog has no button and cannot be
        // dismissed; BlockedAppsUtils uses this to stop the app.
        if (retry != null) builder.setPositiveButton("Retry", (dialog, which) -> retry.run());
        builder.show();
    }

    /** Looks up the user's IP and country; the callback tells whether the lookup worked. */
    public static void setUserCountry(Activity activity, Consumer<Boolean> callback) {
        // The null body makes this a GET to IP_LOOKUP_URL.
        HttpRequestWrapper.request(activity, AppConfigs.IP_LOOKUP_URL, null, httpResponse -> {
            boolean found = false;
            try {
                JSONObject lookup = httpResponse.getJSONResponse();
                AppConfigs.USER_IP = lookup.getString("ip");
                // If the JSON has no "country", USER_IP is already set, USER_COUNTRY keeps its old
                // value and found stays false.
                AppConfigs.USER_COUNTRY = lookup.getString("country");
                found = true;
            } catch (Exception ignored) {
            }
            // Runs once per lookup, on the UI thread, whatever the outcome.
            callback.accept(found);
        });
    }
}
