/*
 * Compares the "app_version_code" of the app data with this build's version code and shows an
 * update prompt only when the data's code is higher; the Update button opens "app_update_url".
 */
package dev.dev7.dvpn.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import dev.dev7.dvpn.BuildConfig;

import org.json.JSONException;
import org.json.JSONObject;

/** Offers the update when the app data announces a newer version than this build. */
public class UpdateDialog {

    public UpdateDialog(Activity activity, JSONObject appData) throws JSONException {
        // Equal codes show nothing: 12 against build 12 returns here, while 13 shows the prompt. A
        // missing or non-numeric code throws JSONException to the caller.
        if (appData.getInt("app_version_code") <= BuildConfig.VERSION_CODE) return;
        // The URL is read before the dialog is built, so a missing URL throws here rather than on
        // the click.
        String updateUrl = appData.getString("app_update_url");
        new AlertDialog.Builder(activity)
                .setTitle("Update available")
                .setMessage("A new version of the app is available.")
                .setPositiveButton("Update", (dialog, which) -> {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
                    } catch (Exception ignored) {
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }
}
