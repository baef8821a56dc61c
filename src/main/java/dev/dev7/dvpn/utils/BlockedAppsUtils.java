/*
 * Checks each entry of the blocked list for an installed package. At the first one found, it shows
 * a dialog that has no button and cannot be cancelled, naming that app.
 */
package dev.dev7.dvpn.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import dev.dev7.dvpn.network.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Blocks the app, with no way on, while one of the listed apps is installed. */
public class BlockedAppsUtils {

    public BlockedAppsUtils(Activity activity, JSONArray blockedApps) throws JSONException {
        // An entry without "package_name" or "app_name" throws JSONException to the caller.
        for (int i = 0; i < blockedApps.length(); i++) {
            JSONObject app = blockedApps.getJSONObject(i);
            try {
                // getPackageInfo throws NameNotFoundException when the package is not installed,
                // which moves the loop on to the next entry.
                activity.getPackageManager().getPackageInfo(app.getString("package_name"), 0);
            } catch (PackageManager.NameNotFoundException notInstalled) {
                continue;
            }
            NetworkUtils.showNetworkError(activity, "Blocked application",
                    "Uninstall this application to use the app.", app.getString("app_name"), false, null);
            // Only the first installed entry is reported.
            return;
        }
    }
}
