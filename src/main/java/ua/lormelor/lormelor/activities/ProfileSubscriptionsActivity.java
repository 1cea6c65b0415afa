/*
 * Shows subscription management in the profile container, with a splash overlay tied to app
 * readiness. onCreate applies the theme, places SubscriptionsFragment, sends a settings request
 * and registers a receiver for app-state broadcasts. While App.isReady() is false the receiver
 * shows the splash and hides the action bar, and it reverses both when the app is ready. If the
 * settings response carries a non-empty device-rotten header, a dialog lets the user drop cached
 * data and start again through clearUserData. Preference clicks open fragments on the back stack,
 * as in the profile screen.
 */
package ua.lormelor.lormelor.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.utg.prostotv.mobile.R;

import app.media.FeatureGate;
import app.media.LocaleHelper;

import logging.Logger;

import api.ApiClient;
import api.ApiHeaders;

import vod.provider.ChannelManager;
import vod.provider.IspManager;
import vod.provider.UserSession;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ua.lormelor.common.models.SettingsResponse;
import ua.lormelor.lormelor.App;
import ua.lormelor.lormelor.fragments.SubscriptionsFragment;
import ua.lormelor.lormelor.views.SplashScreen;

public class ProfileSubscriptionsActivity extends AppCompatActivity
        implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    private SplashScreen splashScreen;
    /**
     * Each app-state broadcast re-reads App.isReady() instead of reading the intent, so the splash
     * always matches the current readiness; until the first broadcast the splash keeps its layout
     * visibility.
     */
    private BroadcastReceiver appStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("receive appReady %s", App.isReady());
            if (App.isReady()) {
                splashScreen.setVisibility(View.GONE);
                getSupportActionBar().show();
            } else {
                splashScreen.setVisibility(View.VISIBLE);
                getSupportActionBar().hide();
            }
        }
    };

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.applyLanguage(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme has to run before setContentView so the layout is inflated with the night or
        // day theme.
        applyTheme();
        setContentView(R.layout.activity_profile);
        splashScreen = findViewById(R.id.splash);

        setTitle(getString(R.string.profile_manage_subscriptions));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark)));
        }

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.profile, new SubscriptionsFragment())
                .commit();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The request runs without waiting for readiness; its answer only decides whether the
        // data-reset dialog appears.
        checkSettings();
        registerAppStateReceiver();
    }

    @Override
    protected void onDestroy() {
        unregisterAppStateReceiver();
        super.onDestroy();
    }

    private void unregisterAppStateReceiver() {
        try {
            // Throws if the receiver is not registered, for example after a failed onCreate, so
            // the error is printed rather than breaking onDestroy.
            unregisterReceiver(appStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerAppStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("li.prostotv.Broadcast.AppStateChanged");
        registerReceiver(appStateReceiver, filter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                FragmentManager fragmentManager = getSupportFragmentManager();
                // With entries on the back stack the case falls through, and the base class routes
                // up to onSupportNavigateUp, which pops one fragment.
                if (fragmentManager.getBackStackEntryCount() == 0) {
                    finish();
                    return true;
                }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        if (getSupportFragmentManager().popBackStackImmediate()) {
            return true;
        }
        return super.onSupportNavigateUp();
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        // Instantiate the new Fragment
        final Bundle args = pref.getExtras();
        // Instantiates the fragment named by the preference, gives it the preference extras and
        // the caller as target, and pushes it on the back stack under the preference title.
        final Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(
                getClassLoader(),
                pref.getFragment());
        fragment.setArguments(args);
        fragment.setTargetFragment(caller, 0);
        // Replace the existing Fragment with the new Fragment
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.profile, fragment)
                .addToBackStack(null)
                .commit();
        setTitle(pref.getTitle());
        return true;
    }


    private void applyTheme() {
        // The feature gate picks the night theme; otherwise the default app theme is used.
        if (FeatureGate.isEnabled(this)) {
            setTheme(R.style.AppTheme_Night);
        } else {
            setTheme(R.style.AppTheme);
        }
    }

    private void checkSettings() {
        ApiClient.getSettings(new Callback<SettingsResponse>() {
            @Override
            public void onResponse(Call<SettingsResponse> call, Response<SettingsResponse> response) {
                // The response can arrive after the activity is destroyed, and showing a dialog
                // then would use a dead window, so it is ignored in that state.
                if (ProfileSubscriptionsActivity.this.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                    // Only the presence of a non-empty x-device-rotten-at header counts; its value
                    // is not parsed. A failed request is dropped silently.
                    String rottedAt = response.headers().get("x-device-rotten-at");
                    if (rottedAt != null && rottedAt.length() > 0) {
                        showRottedDialog();
                    }
                }
            }

            @Override
            public void onFailure(Call<SettingsResponse> call, Throwable t) {
            }
        });
    }

    public void showRottedDialog() {
        // The OK button runs onLaterClicked and clears the data; the negative "later" button only
        // closes the dialog.
        new MaterialDialog.Builder(ProfileSubscriptionsActivity.this)
                .content(R.string.rotted_message)
                .positiveText(R.string.button_ok)
                .negativeText(R.string.later)
                .onPositive(this::onLaterClicked)
                .show();
    }

    private void onLaterClicked(MaterialDialog dialog, DialogAction which) {
        clearUserData();
    }

    /**
     * Drops cached data and starts over, as BaseActivity.dropData does. The request language is
     * reset and the ISP and the channels are cleared before readiness is recomputed, so readiness
     * reflects the emptied state. A signed-in user then gets a token refresh, otherwise ISP
     * detection restarts.
     */
    public void clearUserData() {
        Logger.log("dropData");
        // Uses a context with the chosen language for the token refresh or ISP start, and falls
        // back to the activity itself if LocaleHelper returns null.
        Context context = LocaleHelper.applyLanguage(ProfileSubscriptionsActivity.this);
        if (context == null)
            context = ProfileSubscriptionsActivity.this;
        ApiHeaders.setLanguage(LocaleHelper.getLanguageCode(ProfileSubscriptionsActivity.this));
        IspManager.clearIsp();
        ChannelManager.clear();
        App.updateReadiness();
        if (UserSession.getUser() != null) {
            UserSession.refreshToken(context);
        } else {
            IspManager.start(context);
        }
    }
}
