/*
 * End-to-end screen tests against the stub server. They cover connecting from home and the
 * connection screen that follows, the screen's statistics and its closing on disconnect, the about
 * and contact screens, back handling, and what happens to the tunnel when the app leaves
 * mid-connect. Each test starts from home through the home helper. Work that finishes on request
 * threads, or through tunnel broadcasts, is awaited with runUntil rather than assumed.
 */
package dev.dev7.dvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import dev.dev7.dvpn.fragments.ConnectionFragment;
import dev.dev7.dvpn.fragments.HomeFragment;
import dev.dev7.dvpn.utils.AppConfigs;
import dev.dev7.lib.v2ray.V2rayController;
import dev.dev7.lib.v2ray.utils.V2rayConstants.CONNECTION_STATES;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.StubApiServer;

public class ScreensTest extends AppTest {

    /**
     * Launches with ACTION_MAIN and waits until the home fragment's tag is present, which means
     * the start-up requests have finished.
     */
    private void home() throws Exception {
        launch(Intent.ACTION_MAIN);
        assertTrue(runUntil(this::homeShown));
    }

    private TextView text(int id) {
        return activity.findViewById(id);
    }

    /** Robolectric draws no frames, so the drawer's slide is stepped as a frame would step it. */
    private static boolean drawerSettled() {
        // computeScroll moves the drawer's slide on by one step. Returning true lets this call sit
        // at the front of a condition, so every poll also steps the slide.
        HomeFragment.drawer.computeScroll();
        return true;
    }

    private boolean shown(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    @Test
    public void connectStartsSelectedServerOpensConnectionAndDisconnectAsksFirst() throws Exception {
        home();
        assertEquals("Germany", text(R.id.fh_tv_server).getText().toString());
        activity.findViewById(R.id.fh_btn_connect).performClick();
        // Right after the click the state is CONNECTING, before any CONNECTED broadcast has
        // arrived.
        assertEquals(CONNECTION_STATES.CONNECTING, V2rayController.getConnectionState());
        assertTrue(runUntil(() -> shown(ConnectionFragment.FRAGMENT_NAME)));
        // 101 is the value HomeFragment stores once it has handled CONNECTED.
        assertEquals(101, HomeFragment.VPN_CONNECTION_STATE);
        assertTrue(HomeFragment.isUserConnectedSuccessfully);

        // Going back from the connection screen returns to home while the tunnel stays CONNECTED,
        // so the next click opens the disconnect dialog instead of connecting.
        activity.onBackPressed();
        assertFalse(shown(ConnectionFragment.FRAGMENT_NAME));
        activity.findViewById(R.id.fh_btn_connect).performClick();
        assertEquals(CONNECTION_STATES.CONNECTED, V2rayController.getConnectionState());
        // The latest dialog is DisconnectDialog, and its yes button stops the tunnel. The
        // DISCONNECTED broadcast that follows resets the button label and the state to 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.dyn_btn_yes).performClick();
        assertTrue(runUntil(() -> text(R.id.fh_btn_connect).getText().toString().equals("Connect")));
        assertEquals(0, HomeFragment.VPN_CONNECTION_STATE);
    }

    @Test
    public void connectionScreenShowsStatisticsAndServerThenGoesBackOnDisconnected() throws Exception {
        home();
        activity.findViewById(R.id.fh_btn_connect).performClick();
        // Waiting until the timer reads two seconds shows that updates keep reaching the screen
        // while it is open.
        assertTrue(runUntil(() -> text(R.id.fc_tv_connection_timer) != null && text(R.id.fc_tv_connection_timer).getText().toString().equals("00:00:02")));
        // The expected IP, location and status text are the values that come from the stub
        // server's data and the selected server.
        assertEquals("127.0.0.1", text(R.id.fc_tv_ip).getText().toString());
        assertEquals("Germany", text(R.id.fc_tv_location).getText().toString());
        assertEquals("CONNECTION SECURE FOR 1 HOUR", text(R.id.fc_tv_connection_status).getText().toString());
        assertTrue(runUntil(() -> ((ImageView) activity.findViewById(R.id.fc_iv_server_icon)).getDrawable() != null));

        // Stopping the tunnel directly, without going through a screen, must still close the
        // connection screen.
        V2rayController.stopV2ray(activity);
        assertTrue(runUntil(() -> !shown(ConnectionFragment.FRAGMENT_NAME)));
    }

    @Test
    public void connectionScreenWhenNotConnectedShowsLookedUpIpAndCountry() throws Exception {
        home();
        // The screen is opened directly while disconnected, so it shows the looked-up IP and the
        // country code instead of the server.
        activity.changeFragment(null, new ConnectionFragment(), ConnectionFragment.FRAGMENT_NAME, false);
        assertTrue(runUntil(() -> text(R.id.fc_tv_location) != null && text(R.id.fc_tv_location).getText().toString().equals("DE")));
        assertEquals("127.0.0.1", text(R.id.fc_tv_ip).getText().toString());
        assertEquals("CONNECTION NOT SECURE", text(R.id.fc_tv_connection_status).getText().toString());
    }

    @Test
    public void aboutUsOpensLinksOrSaysNotReady() throws Exception {
        home();
        activity.findViewById(R.id.fh_btn_about).performClick();
        assertTrue(runUntil(() -> activity.findViewById(R.id.fau_telegram_channel) != null));
        // The channel and website links must start a VIEW intent with the URL taken from the app
        // data.
        activity.findViewById(R.id.fau_telegram_channel).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://t.me/stub_channel", link.getDataString());
        activity.findViewById(R.id.fau_website).performClick();
        assertEquals("http://localhost:8585/", shadowOf(activity).getNextStartedActivity().getDataString());

        // With the app data emptied, the next link lookup fails, which must show the toast and
        // start no activity.
        AppConfigs.APP_DATA = new JSONObject();
        activity.findViewById(R.id.fau_telegram_support).performClick();
        assertEquals("not ready right now!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void contactUsPostsTheFormThenToastsAndGoesBack() throws Exception {
        home();
        activity.findViewById(R.id.fh_btn_contact).performClick();
        assertTrue(runUntil(() -> activity.findViewById(R.id.fcu_btn_send) != null));
        ((CheckBox) activity.findViewById(R.id.fcu_ch_speed)).setChecked(true);
        text(R.id.fcu_et_suggestion).setText("slow at night");
        // The form is posted on a request thread, and the screen closes only after the answer
        // arrives.
        activity.findViewById(R.id.fcu_btn_send).performClick();
        assertTrue(runUntil(() -> !shown("ContactUsFragment")));
        // The last post the stub recorded is the contact form. Checkboxes arrive as 1 or 0, and
        // the email field left empty arrives as an empty string.
        Map<String, String> contact = StubApiServer.posts.get(StubApiServer.posts.size() - 1);
        assertEquals("contact", contact.get("action"));
        assertEquals("/api", contact.get("path"));
        assertEquals("1", contact.get("speed_issue"));
        assertEquals("0", contact.get("ads_issue"));
        assertEquals("slow at night", contact.get("description"));
        assertEquals("", contact.get("email"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Information has been sent."));
    }

    @Test
    public void backClosesDrawerThenPopsScreenThenAsksToExit() throws Exception {
        home();
        activity.findViewById(R.id.fh_btn_menu).performClick();
        // Each poll steps the slide before it asks whether the drawer is open.
        assertTrue(runUntil(() -> drawerSettled() && HomeFragment.drawer.isDrawerOpen(Gravity.LEFT)));
        activity.onBackPressed();
        // The first back only closes the drawer, and home stays shown.
        assertTrue(runUntil(() -> drawerSettled() && !HomeFragment.drawer.isDrawerVisible(Gravity.LEFT)));
        assertTrue(shown("HomeFragment"));

        activity.findViewById(R.id.fh_btn_about).performClick();
        assertTrue(runUntil(() -> shown("AboutUsFragment")));
        // Back from a screen opened on top of home removes it without finishing the activity.
        activity.onBackPressed();
        assertFalse(shown("AboutUsFragment"));
        assertFalse(activity.isFinishing());

        // Back on home asks first, and only the dialog's positive button finishes the activity.
        activity.onBackPressed();
        android.app.AlertDialog exit = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(exit);
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(runUntil(activity::isFinishing));
    }

    @Test
    public void leavingWhileConnectingStopsTunnelAndFinishesButNotAfterSuccess() throws Exception {
        home();
        activity.findViewById(R.id.fh_btn_connect).performClick();
        // Leaving while the tunnel is still CONNECTING must stop it and finish the activity.
        controller.pause().stop();
        assertEquals(CONNECTION_STATES.DISCONNECTED, V2rayController.getConnectionState());
        assertTrue(activity.isFinishing());

        // The first activity is destroyed before a second one is launched and connected.
        controller.destroy();
        home();
        activity.findViewById(R.id.fh_btn_connect).performClick();
        assertTrue(runUntil(() -> HomeFragment.isUserConnectedSuccessfully));
        // After a successful connect, leaving must keep the tunnel CONNECTED and the activity
        // alive.
        controller.pause().stop();
        assertEquals(CONNECTION_STATES.CONNECTED, V2rayController.getConnectionState());
        assertFalse(activity.isFinishing());
    }
}
