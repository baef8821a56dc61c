/*
 * Drives the app's start-up through launch intents against the stub API server and checks what the
 * user meets: the consent form, the splash ad, the home screen and the error or block dialogs.
 * Each test first shapes StubApiServer.data, shared preferences, device settings or static app
 * fields, then launches, waits with runUntil for a dialog or the home screen and checks the
 * requests in StubApiServer.posts. Several tests destroy the activity and launch again to check
 * what a second start reuses.
 */
package dev.dev7.dvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import dev.dev7.dvpn.fragments.HomeFragment;
import dev.dev7.dvpn.utils.AppConfigs;
import dev.dev7.dvpn.utils.ServersUtils;
import dev.dev7.lib.v2ray.utils.V2rayConfigs;
import dev.dev7.lib.v2ray.utils.V2rayConstants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubApiServer;

public class StartUpTest extends AppTest {

    @Test
    public void startAsksConsentOnceSavesAppDataShowsSplashAdThenHome() throws Exception {
        launch(Intent.ACTION_MAIN);
        // Agreeing stores the answer in the stub consent preferences, which is why the second
        // launch below shows no Consent dialog.
        dialog("Consent").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The stub interstitial shows its unit id as a toast in place of the ad, so this toast
        // proves the ad was loaded and shown.
        assertTrue(runUntil(() -> ShadowToast.showedToast("Ad stub-after-splash-unit")));
        assertEquals("app_data", StubApiServer.posts.get(0).get("action"));
        assertEquals("/api", StubApiServer.posts.get(0).get("path"));
        assertEquals(StubApiServer.data.getJSONObject("app_data").toString(), pref("app_data"));
        // The save time is stored in seconds, not milliseconds.
        assertTrue(System.currentTimeMillis() / 1000 - Long.parseLong(pref("app_data_save_time")) < 60);
        assertFalse(homeShown());
        // Home stays hidden until the main looper's clock moves on; 1.5 seconds is enough for the
        // delayed step to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(homeShown());
        // With no saved server, the first server of the answer is selected.
        assertEquals(result().getJSONArray("servers").getJSONObject(0).toString(), ServersUtils.SELECTED_SERVER.toString());

        controller.destroy();
        launch(Intent.ACTION_MAIN);
        assertNull(dialog("Consent"));
    }

    @Test
    public void noNetworkShowsErrorAndRetryLoads() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, so the app must not post at all.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launch(Intent.ACTION_MAIN);
        assertTrue(StubApiServer.posts.isEmpty());
        // The network is restored before Retry is clicked so the retry can reach the server.
        shadowOf(connectivity).setDefaultNetworkActive(true);
        shadowOf(connectivity).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        dialog("Network Error").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(runUntil(this::homeShown));
    }

    @Test
    public void unparsableAnswerRetriesAlternatingUrlsThenErrorWithRetry() throws Exception {
        // A status other than success makes the app reject the answer.
        StubApiServer.data.getJSONObject("app_data").put("status", "maintenance");
        launch(Intent.ACTION_MAIN);
        assertTrue(runUntil(() -> dialog("Invalid Server Response") != null));
        // Three attempts, switching between /api and /api2, then the error dialog.
        assertEquals(3, StubApiServer.posts.size());
        assertEquals("/api2", StubApiServer.posts.get(1).get("path"));
        assertEquals("/api", StubApiServer.posts.get(2).get("path"));
        assertNull(pref("app_data"));

        // Restored before Retry so the next request succeeds.
        StubApiServer.data.getJSONObject("app_data").put("status", "success");
        dialog("Invalid Server Response").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(runUntil(this::homeShown));
    }

    @Test
    public void serverDownUsesSavedCopyOnlyWhileFresh() throws Exception {
        // Nothing listens on port 1, so both URLs fail to connect and the dialog shows code 0.
        AppConfigs.API_URL = AppConfigs.SECONDARY_API_URL = "http://localhost:1/api";
        setPref("app_data", StubApiServer.data.getJSONObject("app_data").toString());
        // One second older than SAVE_DATA_LIFE_TIME, so the saved copy counts as stale and cannot
        // stand in for the server.
        setPref("app_data_save_time", String.valueOf(System.currentTimeMillis() / 1000 - AppConfigs.SAVE_DATA_LIFE_TIME - 1));
        launch(Intent.ACTION_MAIN);
        assertTrue(runUntil(() -> dialog("Server Error (0)") != null));
        assertEquals(3, AppConfigs.API_STEP);
        assertFalse(homeShown());

        controller.destroy();
        // API_STEP is static and survives the destroyed activity, so it is reset before the second
        // launch.
        AppConfigs.API_STEP = 0;
        setPref("app_data_save_time", String.valueOf(System.currentTimeMillis() / 1000));
        launch(Intent.ACTION_MAIN);
        assertTrue(runUntil(this::homeShown));
        // With a fresh saved copy, home loads after one failed step instead of three.
        assertEquals(1, AppConfigs.API_STEP);
    }

    @Test
    public void blockedDeviceGetsMessageWithoutRetryAndItIsSaved() throws Exception {
        // The server answers device_blocked when the posted device_id matches an entry of
        // blocked_devices in its data file.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "blocked-device");
        launch(Intent.ACTION_MAIN);
        assertTrue(runUntil(() -> dialog("your device is blocked") != null));
        // A hidden positive button means the blocked message offers no retry.
        assertFalse(dialog("your device is blocked").getButton(DialogInterface.BUTTON_POSITIVE).isShown());
        assertTrue(pref("app_data").contains("device_blocked"));
        assertFalse(runUntil(this::homeShown));
    }

    @Test
    public void newerVersionShowsUpdateAndCustomDialogWhenOn() throws Exception {
        result().put("app_version_code", BuildConfig.VERSION_CODE + 1);
        // Switching custom_dialog on in the answer is what makes the "Stub offer" dialog appear.
        result().getJSONObject("ad_services_details").getJSONObject("custom_dialog").put("status", true);
        launch(Intent.ACTION_MAIN);
        assertTrue(runUntil(this::homeShown));
        assertNotNull(dialog("Update available"));
        assertNotNull(dialog("Stub offer"));
    }

    @Test
    public void installedBlockedAppBlocks() throws Exception {
        PackageInfo blocked = new PackageInfo();
        blocked.packageName = "com.example.blocked";
        // The installed package's name has to match one the app treats as blocked for the dialog
        // to appear.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(blocked);
        launch(Intent.ACTION_MAIN);
        assertTrue(runUntil(() -> dialog("Blocked application") != null));
        assertNull(dialog("Update available"));
    }

    @Test
    public void blockedCountryBlocksSavesNothingAndNeverLoadsHome() throws Exception {
        // The stub's /ip answer carries this country, which the app refuses to serve.
        StubApiServer.data.put("country", "KP");
        launch(Intent.ACTION_MAIN);
        assertTrue(runUntil(() -> dialog("Not available in your country") != null));
        assertFalse(runUntil(this::homeShown));
        assertNull(pref("app_data"));
    }

    @Test
    public void reopenUsesSavedDataAndKeepsSavedServer() throws Exception {
        setPref("app_data", StubApiServer.data.getJSONObject("app_data").toString());
        // The second server in the list is saved as the user's choice, so the app must not fall
        // back to the first one.
        setPref("selected_server", result().getJSONArray("servers").getJSONObject(1).toString());
        // The FROM_DISCONNECT_BTN action goes straight to the saved data and marks the user as
        // connected.
        launch("FROM_DISCONNECT_BTN");
        assertTrue(runUntil(this::homeShown));
        assertEquals("Netherlands", ServersUtils.SELECTED_SERVER.getString("vpn_server_en_title"));
        assertTrue(HomeFragment.isUserConnectedSuccessfully);

        controller.destroy();
        HomeFragment.isUserConnectedSuccessfully = false;
        // The stub tunnel reports CONNECTED, so a plain launch also sees a running connection.
        V2rayConfigs.connectionState = V2rayConstants.CONNECTION_STATES.CONNECTED;
        launch(Intent.ACTION_MAIN);
        assertTrue(runUntil(this::homeShown));
        assertEquals("Netherlands", ServersUtils.SELECTED_SERVER.getString("vpn_server_en_title"));
        assertTrue(HomeFragment.isUserConnectedSuccessfully);
        // Neither launch posted, so both used the saved app data.
        assertTrue(StubApiServer.posts.isEmpty());
    }

    @Test
    public void leavingDuringSplashStillShowsHomeOnReturn() throws Exception {
        launch(Intent.ACTION_MAIN);
        // Imitates leaving the app during the splash: pause, save state, stop.
        controller.pause().saveInstanceState(new Bundle()).stop();
        // A condition that never holds lets the queued start-up work run to its end while the
        // activity is stopped.
        runUntil(() -> false);
        controller.start().resume();
        assertTrue(runUntil(this::homeShown));
    }
}
