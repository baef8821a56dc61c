package dev.dev7.dvpn.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the server the tunnel uses. A new selection takes the first server of the app data and
 * saves it; otherwise the saved one stays, or the first server when none is saved.
 */
public class ServersUtils {
    public static JSONObject SELECTED_SERVER;

    public ServersUtils(boolean selectFirstServer) throws JSONException {
        String firstServer = AppConfigs.APP_DATA.getJSONArray("servers").getJSONObject(0).toString();
        SELECTED_SERVER = new JSONObject(selectFirstServer ? firstServer : PreferencesUtils.getStringSinglePrefs("selected_server", firstServer));
        PreferencesUtils.setStringSinglePref("selected_server", SELECTED_SERVER.toString());
    }
}
