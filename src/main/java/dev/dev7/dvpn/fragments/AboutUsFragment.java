/*
 * About screen with a back arrow and three links whose URLs come from the remote app data in
 * AppConfigs.APP_DATA. Each link opens its URL with an ACTION_VIEW intent. If the key is missing,
 * APP_DATA isn't loaded, or no activity can handle the intent, the exception is caught and a short
 * toast and a log entry appear instead.
 */
package dev.dev7.dvpn.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import dev.dev7.dvpn.R;
import dev.dev7.dvpn.interfaces.ChangeFragmentListener;
import dev.dev7.dvpn.utils.AppConfigs;

public class AboutUsFragment extends Fragment {
    // FRAGMENT NAME :
    public static final String FRAGMENT_NAME = "AboutUsFragment";
    // FRAGMENT VIEW & VALUES :
    private View AboutUsFragmentView;
    /**
     * Taken from the hosting activity by a cast, so an activity that doesn't implement
     * ChangeFragmentListener makes initVariables throw ClassCastException.
     */
    private ChangeFragmentListener changeFragmentListener;

    // LIFE CYCLE :
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // INFLATE FRAGMENT VIEW : //
        AboutUsFragmentView = inflater.inflate(R.layout.fragment_about_us, container, false);

        // INIT FRAGMENT VIEWS & DATA : //
        initVariables();

        // RETURN FRAGMENT VIEW : //
        return AboutUsFragmentView;
    }
    /**
     * Must run after inflation, because every lookup goes through AboutUsFragmentView.
     */
    private void initVariables() {
        // INIT CHANGE FRAGMENT LISTENER : //
        changeFragmentListener = (ChangeFragmentListener) requireActivity();

        // INIT EVENTS :
        AboutUsFragmentView.findViewById(R.id.arrow_back).setOnClickListener(v -> {
            changeFragmentListener.backFragment();
        });

        // The three handlers differ only in the APP_DATA key they read: "telegram_channel",
        // "telegram_support" and "website_url".
        AboutUsFragmentView.findViewById(R.id.fau_telegram_channel).setOnClickListener(v -> {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(AppConfigs.APP_DATA.getString("telegram_channel")));
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(requireContext(),"not ready right now!",Toast.LENGTH_SHORT).show();
                Log.e("Exception", e.toString());
            }
        });

        AboutUsFragmentView.findViewById(R.id.fau_telegram_support).setOnClickListener(v -> {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(AppConfigs.APP_DATA.getString("telegram_support")));
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(requireContext(),"not ready right now!",Toast.LENGTH_SHORT).show();
                Log.e("Exception", e.toString());
            }
        });

        AboutUsFragmentView.findViewById(R.id.fau_website).setOnClickListener(v -> {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(AppConfigs.APP_DATA.getString("website_url")));
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(requireContext(),"not ready right now!",Toast.LENGTH_SHORT).show();
                Log.e("Exception", e.toString());
            }
        });
    }
}
