/*
 * Builds and sends the app's POST requests to the API. initialize captures the device info once.
 * Each request copies that map, adds an "action" and its own fields, and passes the result with
 * the caller's listener to HttpRequestWrapper.POSTRequest. getAppData chooses the URL from the
 * shared AppConfigs.API_STEP counter, which ApiJobHandler also reads to limit silent retries.
 */
package dev.dev7.dvpn.api;

import android.app.Activity;

import dev.dev7.dvpn.network.HTTPRequestListener;
import dev.dev7.dvpn.network.HttpRequestWrapper;
import dev.dev7.dvpn.utils.AppConfigs;
import dev.dev7.dvpn.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

public final class ApiMethods {
    /**
     * Null until initialize runs; both request methods copy it, so calling either one earlier
     * throws.
     */
    private static Map<String, String> DeviceInfo;

    public static void initialize( Activity activity ) {
        DeviceInfo = new DeviceUtils( activity ).getDeviceInfo();
    }

    /**
     * params is a copy of DeviceInfo, so what one request puts is not sent with later ones.
     */
    public static void getAppData(Activity activity, HTTPRequestListener httpRequestListener) {
        // APP DATA VALUES :
        Map<String, String> params = new HashMap<>(DeviceInfo);
        params.put("action","app_data");
        // CHECK API STEP :
        String url = (AppConfigs.API_STEP % 2 == 0) ? AppConfigs.API_URL : AppConfigs.SECONDARY_API_URL;
        // An even step picks the primary URL and an odd step the secondary, so steps 0, 1, 2 go
        // primary, secondary, primary. The increment happens before sending, so the callback sees
        // a count that includes this request.
        AppConfigs.API_STEP++;
        // SEND REQUEST :
        HttpRequestWrapper.POSTRequest(activity, url, params, httpRequestListener);
    }

    /**
     * The five issue flags go through DeviceUtils.getValueOfBoolean. The crash flag is sent as
     * "application_issue". This request always uses the primary URL and leaves API_STEP unchanged.
     */
    public static void setUserContact(Activity activity ,
                                      boolean speedIssue, boolean connectionIssue,
                                      boolean adsIssue, boolean serversIssue,
                                      boolean crashIssue, String description, String email,
                                      HTTPRequestListener httpRequestListener) {
        // CONTACT US VALUES :
        Map<String, String> params = new HashMap<>(DeviceInfo);
        params.put("action","contact");
        params.put("speed_issue", DeviceUtils.getValueOfBoolean(speedIssue));
        params.put("connection_issue", DeviceUtils.getValueOfBoolean(connectionIssue));
        params.put("ads_issue", DeviceUtils.getValueOfBoolean(adsIssue));
        params.put("servers_issue", DeviceUtils.getValueOfBoolean(serversIssue));
        params.put("application_issue", DeviceUtils.getValueOfBoolean(crashIssue));
        params.put("description", description);
        params.put("email", email);
        // SEND REQUEST :
        HttpRequestWrapper.POSTRequest(activity, AppConfigs.API_URL, params, httpRequestListener);
    }
}
