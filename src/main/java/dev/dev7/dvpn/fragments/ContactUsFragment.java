/*
 * Contact form that sends five issue checkboxes, a free-text description and an email as a
 * "contact" request through ApiMethods.setUserContact. Pressing send shows a non-cancelable
 * progress dialog. When the request completes, the dialog closes, a thank-you toast appears and
 * the screen goes back. The callback reads nothing from the response, so the same toast and
 * navigation follow whatever the request returned.
 */
package dev.dev7.dvpn.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import dev.dev7.dvpn.R;
import dev.dev7.dvpn.api.ApiMethods;
import dev.dev7.dvpn.interfaces.ChangeFragmentListener;
import dev.dev7.dvpn.network.HTTPRequestListener;
import dev.dev7.dvpn.network.HttpResponseWrapper;

public class ContactUsFragment extends Fragment {
    // FRAGMENT NAME :
    public static final String FRAGMENT_NAME = "ContactUsFragment";
    // FRAGMENT VIEW & VALUES :
    private View ContactUsFragmentView;
    private ChangeFragmentListener changeFragmentListener;
    private ProgressDialog progressDialog;

    // LIFE CYCLE :
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // INFLATE FRAGMENT VIEW : //
        ContactUsFragmentView = inflater.inflate(R.layout.fragment_contact_us, container, false);

        // INIT FRAGMENT VIEWS & DATA : //
        initVariables();

        // RETURN FRAGMENT VIEW : //
        return ContactUsFragmentView;
    }
    private void initVariables() {
        // INIT CHANGE FRAGMENT LISTENER : //
        changeFragmentListener = (ChangeFragmentListener) requireActivity();

        // INIT FRAGMENT VIEWS : //
        progressDialog = new ProgressDialog(requireContext());
        progressDialog.setMessage("Sending Information...");
        // Non-cancelable, so the request callback is the only place that closes it.
        progressDialog.setCancelable(false);

        // INIT EVENTS :
        ContactUsFragmentView.findViewById(R.id.arrow_back).setOnClickListener(v -> {
            changeFragmentListener.backFragment();
        });


        CheckBox fcu_ch_ads = ContactUsFragmentView.findViewById(R.id.fcu_ch_ads);
        CheckBox fcu_ch_speed = ContactUsFragmentView.findViewById(R.id.fcu_ch_speed);
        CheckBox fcu_ch_connection = ContactUsFragmentView.findViewById(R.id.fcu_ch_connection);
        CheckBox fcu_ch_crash = ContactUsFragmentView.findViewById(R.id.fcu_ch_crash);
        CheckBox fcu_ch_servers = ContactUsFragmentView.findViewById(R.id.fcu_ch_servers);
        EditText fcu_et_suggestion = ContactUsFragmentView.findViewById(R.id.fcu_et_suggestion);
        EditText fcu_et_email = ContactUsFragmentView.findViewById(R.id.fcu_et_email);
        View fcu_btn_send = ContactUsFragmentView.findViewById(R.id.fcu_btn_send);
        // The modal progress dialog shown first blocks further presses until the callback
        // dismisses it, so one press sends one request.
        fcu_btn_send.setOnClickListener(v -> {
            progressDialog.show();
            // Arguments follow setUserContact's parameter order: speed, connection, ads, servers,
            // crash. That differs from the order the checkboxes are looked up above, so swapping
            // two of them would silently mislabel issues.
            ApiMethods.setUserContact( requireActivity(), fcu_ch_speed.isChecked(),
                    fcu_ch_connection.isChecked(), fcu_ch_ads.isChecked(), fcu_ch_servers.isChecked(),
                    fcu_ch_crash.isChecked(), fcu_et_suggestion.getText().toString(),
                    fcu_et_email.getText().toString(), new HTTPRequestListener() {
                        @Override
                        public void OnRequestDone( HttpResponseWrapper httpResponse ) {
                            // requireContext throws IllegalStateException if the fragment is no
                            // longer attached when the request completes, so the toast and back
                            // navigation need the fragment still in place.
                            progressDialog.dismiss();
                            Toast.makeText(requireContext(),"Information has been sent. Your submitted content will be used " +
                                    "to improve the performance of the application. Thankful",Toast.LENGTH_LONG).show();
                            changeFragmentListener.backFragment();
                        }
            });
        });
    }
}
