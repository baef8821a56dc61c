/*
 * Loads the app's remote configuration at startup and turns it into app-wide state. getAppData
 * checks connectivity, then asks ApiMethods for the data. If the response fails or can't be
 * parsed, it falls back to the saved copy while that copy is fresh. Otherwise it retries silently
 * until AppConfigs.API_STEP reaches 3, then shows an error dialog whose retry starts over.
 * parse_app_data handles both live and saved JSON: on "success" it fills AppConfigs and builds the
 * ads, update, blocked-apps, servers, custom-dialog and blocked-country helpers. Only a passed
 * country check saves the response and hands off to AdmobWrapper, which finishes with the
 * listener's OnJobDone.
 */
package dev.dev7.dvpn.api;

import android.app.Activity;
import android.content.Context;

import dev.dev7.dvpn.ads.AdsServicesWrapper;
import dev.dev7.dvpn.ads.admob.AdmobWrapper;
import dev.dev7.dvpn.ads.custom.CustomDialog;
import dev.dev7.dvpn.dialogs.UpdateDialog;
import dev.dev7.dvpn.network.HTTPRequestListener;
import dev.dev7.dvpn.network.HttpResponseWrapper;
import dev.dev7.dvpn.network.NetworkUtils;
import dev.dev7.dvpn.utils.AppConfigs;
import dev.dev7.dvpn.utils.BlockedAppsUtils;
import dev.dev7.dvpn.utils.BlockedCountriesUtils;
import dev.dev7.dvpn.utils.PreferencesUtils;
import dev.dev7.dvpn.utils.ServersUtils;
import dev.dev7.lib.v2ray.V2rayController;
import dev.dev7.lib.v2ray.utils.V2rayConstants;

import org.json.JSONObject;

public final class ApiJobHandler {

    /**
     * Run this before getAppData: ApiMethods.getAppData copies the device-info map created by
     * ApiMethods.initialize, and copying a map that was never set throws.
     */
    public static void setConstructors(Activity activity) {
        // INIT API PARAMS
        ApiMethods.initialize(activity);
        PreferencesUtils.init(activity);
    }

    // APP DATA :
    public static void getAppData( Activity activity, Context context, APIJobListener apiJobListener) {
        // CHECK NETWORK STATE :
        if (!NetworkUtils.isNetworkConnected(activity)) {
            // SHOW NETWORK ERROR DIALOG :
            NetworkUtils.showNetworkError(
                    activity,
                    "Network Error",
                    "No internet connection , please check your connection and retry.",
                    "NETWORK_ERROR",
                    false,
                    () -> {
                        // RELOAD APP DATA ON RETRY :
                        getAppData(activity, context, apiJobListener);
                    }
            );
        } else {
            // Each call to ApiMethods.getAppData increments AppConfigs.API_STEP and picks the URL
            // from its parity, so the retries below alternate between the primary and secondary
            // servers.
            ApiMethods.getAppData( activity, new HTTPRequestListener() {
                @Override
                public void OnRequestDone(HttpResponseWrapper httpResponse) {
                    // API REQUEST DONE :
                    if (!httpResponse.isAPIResponseSuccess()) {
                        // TRY TO LOAD DATA FROM SAVE :
                        if (isSaveDataOk()) {
                            // LOAD APP DATA FROM SAVE :
                            getAppDataFromSave(activity, context, apiJobListener);
                        } else {
                            // API_STEP was already incremented for the request that just failed,
                            // so the check counts that request. Below 3 it retries with no dialog;
                            // from 3 on, every failure shows the dialog, and its retry increments
                            // the counter again.
                            if (AppConfigs.API_STEP < 3) {
                                // RELOAD APP DATA ON RETRY :
                                getAppData(activity, context, apiJobListener);
                            } else {
                                // SHOW NETWORK ERROR DIALOG :
                                NetworkUtils.showNetworkError(
                                        activity,
                                        "Server Error (" + httpResponse.getHTTPCode() + ")",
                                        "Application can`t connect to server, please retry.",
                                        httpResponse.getHTTPResponse(),
                                        false,
                                        () -> {
                                            // RELOAD APP DATA ON RETRY :
                                            getAppData(activity, context, apiJobListener);
                                        }
                                );
                            }
                        }
                    } else {
                        // A 2xx response can still fail here: a missing key or an unknown status
                        // throws, and that lands in the same save-or-retry fallback as a transport
                        // failure. A "device_blocked" status does not throw.
                        try {
                            // PARSE API RESPONSE :
                            parse_app_data(activity, context, httpResponse.getJSONResponse(), apiJobListener);
                        } catch (Exception e) {
                            // TRY TO LOAD DATA FROM SAVE :
                            if (isSaveDataOk()) {
                                // LOAD APP DATA FROM SAVE :
                                getAppDataFromSave(activity, context, apiJobListener);
                            } else {
                                if (AppConfigs.API_STEP < 3) {
                                    // RELOAD APP DATA ON RETRY :
                                    getAppData(activity, context, apiJobListener);
                                } else {
                                    // SHOW NETWORK ERROR DIALOG :
                                    NetworkUtils.showNetworkError(
                                            activity,
                                            "Invalid Server Response",
                                            "Application can`t validate server responses, retry later.",
                                            e.toString(),
                                            false,
                                            () -> {
                                                // RELOAD APP DATA ON RETRY :
                                                getAppData(activity, context, apiJobListener);
                                            }
                                    );
                                }
                            }
                        }
                    }
                }
            });
        }
    }
    /**
     * Reparses the JSON last stored under "app_data". An empty store yields "{}", whose missing
     * "status" key throws, so the error dialog appears. Its retry goes back to the network path,
     * not to the save.
     */
    public static void getAppDataFromSave( Activity activity, Context context, APIJobListener apiJobListener) {
        try {
            // PARSE API RESPONSE :
            parse_app_data(
                    activity,
                    context,
                    new JSONObject(PreferencesUtils.getStringSinglePrefs("app_data", "{}")),
                    apiJobListener
            );
        } catch (Exception e) {
            // SHOW NETWORK ERROR DIALOG :
            NetworkUtils.showNetworkError(
                    activity,
                    "Invalid Server Response",
                    "Application can`t validate server responses, retry later.",
                    e.toString(),
                    false,
                    () -> {
                        // RELOAD APP DATA ON RETRY :
                        getAppData(activity, context, apiJobListener);
                    }
            );
        }
    }

    // APP DATA UTILS :
    private static void parse_app_data(Activity activity, Context context,
                                       JSONObject result_as_json_object,
                                       APIJobListener apiJobListener) throws Exception {
        // CHECK RESPONSE STATUS :
        if(result_as_json_object.getString("status").equals("success")) {
            // INITIALIZE APP DATA :
            AppConfigs.APP_DATA = result_as_json_object.getJSONObject("result");

            // INITIALIZE SPLASH TIMEOUT :
            AppConfigs.APPLICATION_LOAD_TIME = AppConfigs.APP_DATA.getLong("app_load_timeout");

            // INITIALIZE ADS SERVICES WRAPPER
            new AdsServicesWrapper( activity, AppConfigs.APP_DATA.getJSONObject("ad_services_details"));

            // INITIALIZE UPDATE DIALOG :
            new UpdateDialog( activity, AppConfigs.APP_DATA );

            // INITIALIZE BLOCKED APPS :
            new BlockedAppsUtils( activity, AppConfigs.APP_DATA.getJSONArray("blocked_apps_details"));

            // INITIALIZE SERVERS UTILS :
            if(activity.getIntent().getAction().equals("FROM_DISCONNECT_BTN") || V2rayController.getConnectionState() == V2rayConstants.CONNECTION_STATES.CONNECTED) {
                // Launching from the "FROM_DISCONNECT_BTN" action or with the tunnel already
                // CONNECTED builds ServersUtils with false; every other case uses true.
                new ServersUtils(false);
            } else {
                new ServersUtils(true);
            }

            // INITIALIZE CUSTOM DIALOG :
            new CustomDialog(activity);

            // INITIALIZE BLOCKED COUNTRIES :
            new BlockedCountriesUtils( activity, AppConfigs.APP_DATA.getJSONObject("blocked_countries_details"), isBlocked -> {
                // Saving and the AdMob hand-off happen only when the country check returns false.
                // When it returns true, nothing here calls OnJobDone.
                if (!isBlocked) {
                    // SAVE APP DATA :
                    PreferencesUtils.setStringSinglePref("app_data", result_as_json_object.toString());
                    // The save time is stored in whole seconds to match the seconds arithmetic in
                    // isSaveDataOk.
                    PreferencesUtils.setStringSinglePref("app_data_save_time", String.valueOf(System.currentTimeMillis() / 1000));
                    // INITIALIZE ADMOB WRAPPER :
                    AdmobWrapper.initAdmobWrapper(activity, context, apiJobListener::OnJobDone);
                }
            });
        } else if (result_as_json_object.getString("status").equals("device_blocked")) {
            // SAVE APP DATA :
            PreferencesUtils.setStringSinglePref("app_data", result_as_json_object.toString());
            // The blocked response is saved too. A later failed fetch within the save lifetime
            // then reparses this copy and shows the blocked message again. Its dialog has a null
            // retry action.
            PreferencesUtils.setStringSinglePref("app_data_save_time", String.valueOf(System.currentTimeMillis() / 1000));
            // SHOW DEVICE BLOCKED MESSAGE :
            NetworkUtils.showNetworkError(activity,"your device is blocked",
                    "Your device has been permanently blocked due to suspicious activity. Contact support for more information.",
                    result_as_json_object.getString("message"),false,null);
        } else {
            // UNKNOWN STATUS :
            throw new Exception(result_as_json_object.getString("message"));
        }
    }
    /**
     * Fresh means the save is younger than SAVE_DATA_LIFE_TIME seconds. For example, saved at
     * 1000000 and checked at 1000300 gives an age of 300, fresh only if the lifetime exceeds 300.
     * With no stored time, the default 100000 makes the age huge. An unparsable value throws and
     * is reported as not fresh.
     */
    private static boolean isSaveDataOk() {
        boolean is_save_data_ok = false;
        try {
            // CHECK SAVE TIME :
            long save_time = Long.parseLong(PreferencesUtils.getStringSinglePrefs("app_data_save_time", "100000"));
            if (((System.currentTimeMillis() / 1000) - save_time) < AppConfigs.SAVE_DATA_LIFE_TIME) {
                is_save_data_ok = true;
            }
        } catch (Exception ignored) {
        }
        return is_save_data_ok;
    }

    public static void setConnectionStatus(Activity activity, String action, String location,
                                           String flag, String ping, String speed,
                                           boolean isConnected) {
    }

    // EVENT :
    public static void setEvent(Activity activity, String category, String action) {
    }
}
