/*
 * Hosts the app's screens as fragments in one container, starts the V2Ray controller on a fresh
 * launch, asks the consent platform whether a consent form must be shown, and loads app data.
 * initVariables chooses between saved data and a fresh fetch based on how the activity was started
 * and the connection state. When that job finishes, onApiJobFinished requests an interstitial ad,
 * and the home fragment is added after the ad closes, or at once if no ad is guaranteed.
 * changeFragment and backFragment share the fragment manager and MainFragmentName, so Back pops
 * entries until the main fragment is on top, then opens the exit dialog.
 */
package dev.dev7.dvpn;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import dev.dev7.dvpn.ads.admob.AdmobInterstitialAds;
import dev.dev7.dvpn.api.ApiJobHandler;
import dev.dev7.dvpn.dialogs.ExitDialog;
import dev.dev7.dvpn.fragments.HomeFragment;
import dev.dev7.dvpn.interfaces.ChangeFragmentListener;
import dev.dev7.dvpn.utils.AppConfigs;
import dev.dev7.lib.v2ray.V2rayController;
import dev.dev7.lib.v2ray.utils.V2rayConfigs;
import dev.dev7.lib.v2ray.utils.V2rayConstants;

import java.util.Objects;

public class MainActivity extends AppCompatActivity implements ChangeFragmentListener {
    /**
     * Holds the tag of the last fragment added as main; it stays empty until the home fragment is
     * loaded.
     */
    private String MainFragmentName = "";
    /**
     * Set in initVariables; the null checks in changeFragment and backFragment make calls made
     * before that do nothing.
     */
    private FragmentManager fragmentManager;
    private ConsentForm consentForm;
    private ConsentInformation consentInformation;

    @Override
    protected void onStop() {
        // The tunnel is torn down only if it is connected or connecting while
        // isUserConnectedSuccessfully is still false. initVariables sets that flag to true when
        // the activity opens from the disconnect action or on an existing connection, so those
        // launches are never interrupted here.
        if ((V2rayController.getConnectionState() == V2rayConstants.CONNECTION_STATES.CONNECTED || V2rayController.getConnectionState() == V2rayConstants.CONNECTION_STATES.CONNECTING) && !HomeFragment.isUserConnectedSuccessfully) {
            try {
                Toast.makeText(MainActivity.this, "Connection interrupted! please reconnect.", Toast.LENGTH_LONG).show();
                V2rayController.stopV2ray(getApplicationContext());
                V2rayConfigs.connectionState = V2rayConstants.CONNECTION_STATES.DISCONNECTED;
                finish();
            } catch (Exception ignored){}
        }
        // Runs whether or not the tunnel was stopped, and also after finish().
        super.onStop();
    }

    @Override
    public void changeFragment(Fragment oldFragment, Fragment newFragment, String tag, boolean IsMainFragment) {
        try {
            if (fragmentManager != null) {
                // Only main-fragment calls update the name, so secondary screens added later don't
                // move the point where Back stops popping.
                if (IsMainFragment) this.MainFragmentName = tag;
                // The old fragment is hidden, not removed, so it keeps its state and comes back
                // when this entry is popped. The commit also lands after state was saved, as when
                // the user leaves during the splash.
                if (oldFragment != null) {
                    fragmentManager
                            .beginTransaction()
                            .add(R.id.am_fragment_container, newFragment, tag)
                            .addToBackStack(tag)
                            .hide(oldFragment)
                            .commitAllowingStateLoss();
                } else {
                    // With no old fragment, nothing is hidden and the new fragment is simply added
                    // on top; loadHomeFragment takes this path.
                    fragmentManager
                            .beginTransaction()
                            .add(R.id.am_fragment_container, newFragment, tag)
                            .addToBackStack(tag)
                            .commitAllowingStateLoss();
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void backFragment() {
        try {
            if (fragmentManager != null) {
                // Example: with stack [HomeFragment, Settings] and main name "HomeFragment", the
                // top is Settings, so it is popped. On the next Back the top is HomeFragment,
                // which matches, so the exit dialog opens. An empty stack also opens the dialog.
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    if (!Objects.equals(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName(), MainFragmentName))
                        fragmentManager.popBackStackImmediate();
                    else  new ExitDialog(MainActivity.this);
                } else  new ExitDialog(MainActivity.this);
            }
        } catch (Exception ignored){
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // If home is on top and its drawer is open, Back only closes the drawer. Any
            // exception, such as a null fragment manager, is swallowed and Back does nothing.
            if (fragmentManager.getBackStackEntryCount() > 0 && Objects.equals(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName(), "HomeFragment") && HomeFragment.drawer != null && HomeFragment.drawer.isDrawerOpen(Gravity.LEFT))
                HomeFragment.drawer.closeDrawer(Gravity.LEFT);
            else backFragment();
        }catch (Exception ignored) { }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The controller is initialised only on first creation, not when the activity is recreated
        // from saved state.
        if (savedInstanceState == null) {
            V2rayController.init(this, R.drawable.ic_launcher, this.getString(R.string.app_name));
        }

        initVariables();

        final ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // Failures on either consent callback are ignored, so the app continues
                        // with no form.
                        if (consentInformation.isConsentFormAvailable()) {
                            loadForm();
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {}
                });
    }
    public void loadForm() {
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        MainActivity.this.consentForm = consentForm;
                        // The form is shown only while consent is REQUIRED. Dismissing it reloads
                        // the form, which checks the status again and shows it again if consent is
                        // still required.
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            consentForm.show(
                                    MainActivity.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError e) {
                                            loadForm();
                                        }});
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {}
                });
    }

    private void initVariables() {
        fragmentManager = getSupportFragmentManager();
        ApiJobHandler.setConstructors(MainActivity.this);
        // A launch from the disconnect action or with a live connection marks the user as
        // connected and reuses saved data. Any other launch clears the flag and fetches fresh
        // data.
        if ("FROM_DISCONNECT_BTN".equals(getIntent().getAction())){
            HomeFragment.isUserConnectedSuccessfully = true;
            ApiJobHandler.getAppDataFromSave(MainActivity.this, MainActivity.this,this::onApiJobFinished);
        }else if (V2rayController.getConnectionState() == V2rayConstants.CONNECTION_STATES.CONNECTED) {
            HomeFragment.isUserConnectedSuccessfully = true;
            ApiJobHandler.getAppDataFromSave(MainActivity.this, MainActivity.this,this::onApiJobFinished);
        }else {
            HomeFragment.isUserConnectedSuccessfully = false;
            ApiJobHandler.getAppData(MainActivity.this, MainActivity.this,this::onApiJobFinished);
        }
    }

    private void onApiJobFinished() {
        new AdmobInterstitialAds(MainActivity.this, MainActivity.this, "after_splash_ads", true, new AdmobInterstitialAds.InterstitialAdListener() {
            @Override
            public void onInterstitialAdLoaded(boolean guaranteed, InterstitialAd interstitialAd) {
                // Both branches end in loadHomeFragment: a guaranteed ad does so through
                // onInterstitialAdShowDone after it is shown, and any other result does so
                // straight away. Without that, the home fragment would never appear.
                if (guaranteed) {
                    interstitialAd.show(MainActivity.this);
                } else {
                    loadHomeFragment();
                }
            }
            @Override
            public void onInterstitialAdShowDone() {
                loadHomeFragment();
            }
        });
    }

    private void loadHomeFragment() {
        // The home fragment is added after AppConfigs.APPLICATION_LOAD_TIME. If adding it throws,
        // the method reschedules itself with the same delay.
        new Handler().postDelayed(() -> {
            try {
                changeFragment(null, new HomeFragment(), "HomeFragment", true);
            } catch (Exception e) {
                loadHomeFragment();
            }
        }, AppConfigs.APPLICATION_LOAD_TIME);
    }
}
