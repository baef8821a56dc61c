/*
 * Builds the home screen from the selected server and drives the tunnel from its connect button.
 * When the tunnel is disconnected, the button starts it with the selected server's title and
 * config; in any other state it asks through DisconnectDialog before stopping it. A broadcast
 * receiver registered on the activity follows the tunnel's state broadcasts and relabels the
 * button. On the first CONNECTED broadcast it also sets the shared static flags and swaps in the
 * connection screen. The receiver is registered when the view is created and unregistered when the
 * fragment detaches.
 */
package dev.dev7.dvpn.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import dev.dev7.dvpn.R;
import dev.dev7.dvpn.dialogs.DisconnectDialog;
import dev.dev7.dvpn.interfaces.ChangeFragmentListener;
import dev.dev7.dvpn.network.HttpRequestWrapper;
import dev.dev7.dvpn.utils.ServersUtils;
import dev.dev7.lib.v2ray.V2rayController;
import dev.dev7.lib.v2ray.utils.V2rayConstants;

/**
 * The main screen: the selected server, the connect button and the drawer that opens About us and
 * Contact us. Once the tunnel reports CONNECTED, the connection screen opens.
 */
public class HomeFragment extends Fragment {
    // FRAGMENT NAME :
    public static final String FRAGMENT_NAME = "HomeFragment";
    /**
     * Set to true on the first CONNECTED broadcast and never set back to false in this class.
     */
    public static boolean isUserConnectedSuccessfully = false;
    /**
     * Static so other classes can reach the drawer of the current home view; it is replaced each
     * time the view is created.
     */
    public static DrawerLayout drawer;
    // 101 while the tunnel is connected.
    public static int VPN_CONNECTION_STATE = 0;
    // FRAGMENT VIEW & VALUES :
    private View HomeFragmentView;
    private ChangeFragmentListener changeFragmentListener;
    /**
     * Kept so that onDetach unregisters the same instance that was registered.
     */
    private BroadcastReceiver connectionReceiver;

    // LIFE CYCLE :
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        HomeFragmentView = inflater.inflate(R.layout.fragment_home, container, false);
        initVariables();
        return HomeFragmentView;
    }

    private void initVariables() {
        // The hosting activity must implement ChangeFragmentListener; otherwise this cast throws
        // ClassCastException.
        changeFragmentListener = (ChangeFragmentListener) requireActivity();
        drawer = HomeFragmentView.findViewById(R.id.fh_drawer);
        Button btnConnect = HomeFragmentView.findViewById(R.id.fh_btn_connect);
        TextView tvServer = HomeFragmentView.findViewById(R.id.fh_tv_server);
        // A missing key, or a null SELECTED_SERVER, throws here and leaves the layout's default
        // text and flag.
        try {
            tvServer.setText(ServersUtils.SELECTED_SERVER.getString("vpn_server_en_title"));
            HttpRequestWrapper.LoadImageFromURL(requireActivity(), ServersUtils.SELECTED_SERVER.getString("vpn_server_flag"), HomeFragmentView.findViewById(R.id.fh_iv_server_flag));
        } catch (Exception ignored) {
        }
        // Sets the right label for a tunnel that is already connected when the view is recreated.
        // Other states keep the layout's label until a broadcast arrives.
        if (V2rayController.getConnectionState() == V2rayConstants.CONNECTION_STATES.CONNECTED) btnConnect.setText("Disconnect");

        // INIT EVENTS :
        HomeFragmentView.findViewById(R.id.fh_btn_menu).setOnClickListener(v -> drawer.openDrawer(Gravity.LEFT));
        HomeFragmentView.findViewById(R.id.fh_btn_about).setOnClickListener(v -> {
            drawer.closeDrawer(Gravity.LEFT);
            changeFragmentListener.changeFragment(this, new AboutUsFragment(), AboutUsFragment.FRAGMENT_NAME, false);
        });
        HomeFragmentView.findViewById(R.id.fh_btn_contact).setOnClickListener(v -> {
            drawer.closeDrawer(Gravity.LEFT);
            changeFragmentListener.changeFragment(this, new ContactUsFragment(), ContactUsFragment.FRAGMENT_NAME, false);
        });
        // Only DISCONNECTED starts the tunnel. CONNECTING takes the else branch, so a press during
        // a connect asks to disconnect.
        btnConnect.setOnClickListener(v -> {
            if (V2rayController.getConnectionState() == V2rayConstants.CONNECTION_STATES.DISCONNECTED) {
                try {
                    // Reading either key can throw before the start call is made, and in that case
                    // the user sees the toast instead.
                    V2rayController.startV2ray(requireContext(), ServersUtils.SELECTED_SERVER.getString("vpn_server_en_title"), ServersUtils.SELECTED_SERVER.getString("vpn_server_config"));
                } catch (Exception e) {
                    Toast.makeText(requireContext(), "not ready right now!", Toast.LENGTH_SHORT).show();
                }
            } else {
                new DisconnectDialog(requireActivity(), () -> V2rayController.stopV2ray(requireContext()));
            }
        });

        connectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The states are compared by identity, which works because enum constants are
                // single instances. A missing extra gives null, which matches no branch.
                Object state = intent.getSerializableExtra("CONNECTION_STATE_EXTRA");
                if (state == V2rayConstants.CONNECTION_STATES.CONNECTED) {
                    btnConnect.setText("Disconnect");
                    // The 101 guard makes repeated CONNECTED broadcasts open the connection screen
                    // only once per connection. DISCONNECTED sets the value back to 0, so the next
                    // connect opens the screen again.
                    if (VPN_CONNECTION_STATE != 101) {
                        VPN_CONNECTION_STATE = 101;
                        isUserConnectedSuccessfully = true;
                        changeFragmentListener.changeFragment(HomeFragment.this, new ConnectionFragment(), ConnectionFragment.FRAGMENT_NAME, false);
                    }
                } else if (state == V2rayConstants.CONNECTION_STATES.DISCONNECTED) {
                    VPN_CONNECTION_STATE = 0;
                    btnConnect.setText("Connect");
                } else if (state == V2rayConstants.CONNECTION_STATES.CONNECTING) {
                    btnConnect.setText("Connecting...");
                }
            }
        };
        // Context.RECEIVER_EXPORTED exists only from API 33, so older versions use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            requireActivity().registerReceiver(connectionReceiver, new IntentFilter("V2RAY_SERVICE_STATICS_INTENT"), Context.RECEIVER_EXPORTED);
        } else {
            requireActivity().registerReceiver(connectionReceiver, new IntentFilter("V2RAY_SERVICE_STATICS_INTENT"));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistering a receiver that was never registered throws, so the error is ignored.
        try {
            requireActivity().unregisterReceiver(connectionReceiver);
        } catch (Exception ignored) {
        }
    }
}
