/*
 * Base class for the Robolectric tests. Before each test it starts the stub API server and puts
 * every shared static field back to its starting value, so one test's connection, country or
 * selected server cannot leak into the next. Helpers read and write the app_prefs file and launch
 * MainActivity with an intent action. Other helpers step the main looper while background threads
 * finish their requests, and find a shown AlertDialog by its title.
 */
package dev.dev7.dvpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import dev.dev7.dvpn.ads.AdsServicesWrapper;
import dev.dev7.dvpn.fragments.HomeFragment;
import dev.dev7.dvpn.utils.AppConfigs;
import dev.dev7.dvpn.utils.ServersUtils;
import dev.dev7.lib.v2ray.utils.V2rayConfigs;
import dev.dev7.lib.v2ray.utils.V2rayConstants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubApiServer;

/** Starts the stub server, resets the app's static state, and drives MainActivity. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The URLs are captured when the class loads, so a test that points them elsewhere is undone
     * by resetApp.
     */
    static final String API_URL = AppConfigs.API_URL, SECONDARY_API_URL = AppConfigs.SECONDARY_API_URL;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void resetApp() throws Exception {
        StubApiServer.start();
        AppConfigs.API_URL = API_URL;
        AppConfigs.SECONDARY_API_URL = SECONDARY_API_URL;
        AppConfigs.API_STEP = 0;
        AppConfigs.APP_DATA = null;
        AppConfigs.USER_COUNTRY = "";
        AppConfigs.USER_IP = "";
        AdsServicesWrapper.AD_SERVICES_DETAILS = new JSONObject();
        ServersUtils.SELECTED_SERVER = null;
        HomeFragment.isUserConnectedSuccessfully = false;
        HomeFragment.drawer = null;
        HomeFragment.VPN_CONNECTION_STATE = 0;
        // The tunnel state is a static field of the v2ray library, so it is also forced back to
        // DISCONNECTED.
        V2rayConfigs.connectionState = V2rayConstants.CONNECTION_STATES.DISCONNECTED;
    }

    /**
     * The app data the stub server answers with, found under app_data.result; tests compare the
     * screens against it.
     */
    JSONObject result() throws Exception {
        return StubApiServer.data.getJSONObject("app_data").getJSONObject("result");
    }

    static String pref(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getString(key, null);
    }

    static void setPref(String key, String value) {
        // commit writes at once, so the app reads the value when it next starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    MainActivity launch(String action) {
        // setup runs create, start, resume and visible, so the activity is on screen when launch
        // returns.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(action)).setup();
        return activity = controller.get();
    }

    boolean homeShown() {
        return activity.getSupportFragmentManager().findFragmentByTag("HomeFragment") != null;
    }

    /** Runs the main looper, 100 ms of its clock a step, while real threads answer requests. */
    static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 steps, about 20 s of looper clock. The 10 ms of real sleep lets request
        // threads reach runOnUiThread before the next step.
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // One last check after the final step, so a condition that is met right at the end still
        // passes.
        return condition.getAsBoolean();
    }

    static AlertDialog dialog(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs that are still showing count. A null title becomes the text null
            // through String.valueOf, so it matches no real title.
            if (dialog instanceof AlertDialog && dialog.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) return (AlertDialog) dialog;
        }
        return null;
    }
}
