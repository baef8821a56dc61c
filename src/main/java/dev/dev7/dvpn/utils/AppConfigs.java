package dev.dev7.dvpn.utils;

import org.json.JSONObject;

/**
 * App-wide values. The URLs point at the API server; here that is the stub server on this
 * machine (stubs/server).
 */
public final class AppConfigs {
    public static String API_URL = "http://localhost:8585/api";
    public static String SECONDARY_API_URL = "http://localhost:8585/api2";
    public static String IP_LOOKUP_URL = "http://localhost:8585/ip";
    // How long, in seconds, a saved copy of the app data stands in for a failed request.
    public static long SAVE_DATA_LIFE_TIME = 86400;
    public static JSONObject APP_DATA;
    public static long APPLICATION_LOAD_TIME;
    public static int API_STEP = 0;
    public static String USER_COUNTRY = "";
    public static String USER_IP = "";
}
