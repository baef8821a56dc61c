package dev.dev7.dvpn.utils;

import android.app.Activity;

import dev.dev7.dvpn.network.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.function.Consumer;

/**
 * Tells whether the user's country is listed as blocked, and then shows the blocking message.
 * The country is looked up first when it is not known yet; a failed lookup blocks nothing.
 */
public class BlockedCountriesUtils {

    public BlockedCountriesUtils(Activity activity, JSONObject blockedCountries, Consumer<Boolean> callback) {
        if (AppConfigs.USER_COUNTRY.length() < 2) {
            NetworkUtils.setUserCountry(activity, found -> check(activity, blockedCountries, callback));
        } else {
            check(activity, blockedCountries, callback);
        }
    }

    private static void check(Activity activity, JSONObject blockedCountries, Consumer<Boolean> callback) {
        JSONArray countries = blockedCountries.optJSONArray("countries");
        boolean isBlocked = false;
        for (int i = 0; countries != null && i < countries.length(); i++) {
            isBlocked |= AppConfigs.USER_COUNTRY.equalsIgnoreCase(countries.optString(i));
        }
        if (isBlocked) {
            NetworkUtils.showNetworkError(activity, "Not available in your country",
                    blockedCountries.optString("message"), AppConfigs.USER_COUNTRY, false, null);
        }
        callback.accept(isBlocked);
    }
}
