/*
 * Reads the "custom_dialog" object of the shared ad settings and shows a dialog with its title and
 * description only when the object exists and its "status" is true; the Open button views its
 * "link".
 */
package dev.dev7.dvpn.ads.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import dev.dev7.dvpn.ads.AdsServicesWrapper;

import org.json.JSONObject;

/** Shows the custom dialog of the ad settings when its status turns it on. */
public class CustomDialog {

    public CustomDialog(Activity activity) {
        JSONObject settings = AdsServicesWrapper.AD_SERVICES_DETAILS.optJSONObject("custom_dialog");
        // optBoolean gives false for a missing status, so settings without one show nothing.
        if (settings == null || !settings.optBoolean("status")) return;
        new AlertDialog.Builder(activity)
                .setTitle(settings.optString("title"))
                .setMessage(settings.optString("description"))
                .setPositiveButton("Open", (dialog, which) -> {
                    // A link that no app can open, an empty one for example, throws when the
                    // activity starts; the error is dropped and the dialog simply closes.
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(settings.optString("link"))));
                    } catch (Exception ignored) {
                    }
                })
                .setNegativeButton("Close", null)
                .show();
    }
}
