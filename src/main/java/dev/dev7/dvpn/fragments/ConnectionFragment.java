/*
 * Connection details screen showing live duration and speeds from VPN service broadcasts, plus an
 * IP and location. A receiver registered in initVariables listens for
 * "V2RAY_SERVICE_STATICS_INTENT", updates the timer and speed labels, and goes back when a
 * broadcast reports DISCONNECTED; onDetach unregisters it. When HomeFragment.VPN_CONNECTION_STATE
 * equals 101, the static labels show ServersUtils.SELECTED_SERVER, unless
 * SpeedUpFragment.IS_SPEED_UP is set. Any other value shows the user's own IP and country, looked
 * up first when AppConfigs.USER_COUNTRY is shorter than two characters.
 */
package dev.dev7.dvpn.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import dev.dev7.dvpn.R;
import dev.dev7.dvpn.dialogs.ProcessDialog;
import dev.dev7.dvpn.interfaces.ChangeFragmentListener;
import dev.dev7.dvpn.network.HttpRequestWrapper;
import dev.dev7.dvpn.network.NetworkUtils;
import dev.dev7.dvpn.utils.AppConfigs;
import dev.dev7.dvpn.utils.ServersUtils;
import dev.dev7.lib.v2ray.utils.V2rayConstants;

import java.util.Objects;

public class ConnectionFragment extends Fragment {
    // FRAGMENT NAME :
    public static final String FRAGMENT_NAME = "ConnectionFragment";
    // FRAGMENT VIEW & VALUES :
    private View ConnectionFragmentView;
    private ChangeFragmentListener changeFragmentListener;
    /**
     * Kept in a field so onDetach can unregister the same instance that was registered.
     */
    private BroadcastReceiver connectionReceiver;
    private TextView tvConnectionDuration, tvIP, tvLocation, tvDownload, tvUpload, tvConnectionState;
    private ImageView ivServerImage;
    private ProcessDialog processDialog;

    // LIFE CYCLE :
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // INFLATE FRAGMENT VIEW : //
        ConnectionFragmentView = inflater.inflate(R.layout.fragment_connection, container, false);

        // INIT FRAGMENT VIEWS & DATA : //
        initVariables();

        // RETURN FRAGMENT VIEW : //
        return ConnectionFragmentView;
    }
    private void initVariables() {
        // INIT CHANGE FRAGMENT LISTENER : //
        changeFragmentListener = (ChangeFragmentListener) requireActivity();

        // INIT EVENTS :
        ConnectionFragmentView.findViewById(R.id.arrow_back).setOnClickListener(v -> {
            changeFragmentListener.backFragment();
        });


        tvDownload = ConnectionFragmentView.findViewById(R.id.fc_tv_download);
        tvUpload = ConnectionFragmentView.findViewById(R.id.fc_tv_upload);
        ivServerImage = ConnectionFragmentView.findViewById(R.id.fc_iv_server_icon);
        tvConnectionDuration = ConnectionFragmentView.findViewById(R.id.fc_tv_connection_timer);
        tvIP = ConnectionFragmentView.findViewById(R.id.fc_tv_ip);
        tvLocation = ConnectionFragmentView.findViewById(R.id.fc_tv_location);
        tvConnectionState = ConnectionFragmentView.findViewById(R.id.fc_tv_connection_status);

        processDialog = new ProcessDialog(requireActivity());

        connectionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // A broadcast without extras makes requireNonNull throw, and the catch below
                    // swallows it, leaving the labels as they were.
                    tvConnectionDuration.setText(Objects.requireNonNull(intent.getExtras()).getString("SERVICE_DURATION_EXTRA"));
                    tvUpload.setText(intent.getExtras().getString("UPLOAD_SPEED_EXTRA"));
                    tvDownload.setText(intent.getExtras().getString("DOWNLOAD_SPEED_EXTRA"));
                    // Only DISCONNECTED leaves the screen; every other state just refreshes the
                    // timer and speed labels.
                    if (Objects.requireNonNull(intent.getExtras().getSerializable("CONNECTION_STATE_EXTRA")) ==
                            V2rayConstants.CONNECTION_STATES.DISCONNECTED) {
                        changeFragmentListener.backFragment();
                    }
                } catch (Exception ignored) {}
            }
        };

        // API 33 added the exported flag for runtime registration; older versions lack the
        // constant and use the two-argument overload.
        if (Build.VERSION.SDK_INT >= 33) {
            requireActivity().registerReceiver(connectionReceiver, new IntentFilter("V2RAY_SERVICE_STATICS_INTENT"), Context.RECEIVER_EXPORTED);
        } else {
            requireActivity().registerReceiver(connectionReceiver, new IntentFilter("V2RAY_SERVICE_STATICS_INTENT"));
        }

        if (HomeFragment.VPN_CONNECTION_STATE == 101) {
            // With IS_SPEED_UP set, the IP, location and flag keep their layout defaults, and only
            // the status text changes.
            if (!SpeedUpFragment.IS_SPEED_UP) {
                try {
                    tvIP.setText(ServersUtils.SELECTED_SERVER.getString("vpn_server_ip"));
                    tvLocation.setText(ServersUtils.SELECTED_SERVER.getString("vpn_server_en_title"));
                    HttpRequestWrapper.LoadImageFromURL(requireActivity(), ServersUtils.SELECTED_SERVER.getString("vpn_server_flag"), ivServerImage);
                } catch (Exception e) {
                    // Any missing server key lands here and replaces only the IP text. Labels set
                    // before the failing call keep their values, so the location can already show
                    // the server while the flag fails to load.
                    tvIP.setText("CAN`T DETECT YOUR IP");
                }
            }
            tvConnectionState.setText("CONNECTION SECURE FOR 1 HOUR");
            tvConnectionState.setTextColor(getResources().getColor(R.color.light_green_blue));
        } else {
            tvConnectionState.setText("CONNECTION NOT SECURE");
            tvConnectionState.setTextColor(getResources().getColor(R.color.crimson));
            // An empty or one-letter USER_COUNTRY counts as not yet known and triggers the lookup.
            // Two or more characters are shown straight from AppConfigs.
            if (AppConfigs.USER_COUNTRY.length() < 2) {
                NetworkUtils.setUserCountry(requireActivity(), result -> {
                    try {
                        // A false result means the lookup failed, so both labels get fixed
                        // placeholder text.
                        if (result) {
                            tvIP.setText(AppConfigs.USER_IP);
                            tvLocation.setText(AppConfigs.USER_COUNTRY);
                        } else {
                            tvIP.setText("CAN`T DETECT YOUR IP");
                            tvLocation.setText("UNKNOWN");
                        }
                    } catch (Exception e) {
                        tvIP.setText("CAN`T DETECT YOUR IP");
                    }
                });
            } else {
                tvIP.setText(AppConfigs.USER_IP);
                tvLocation.setText(AppConfigs.USER_COUNTRY);
            }
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both a requireActivity failure and an unregister of a receiver that isn't registered,
        // which throws IllegalArgumentException, are swallowed here.
        try {
            requireActivity().unregisterReceiver(connectionReceiver);
        } catch (Exception ignored) {}
    }
}
