/*
 * Hosts the profile settings screen. onCreate puts ProfileSettingsFragment into the R.id.profile
 * container, and any preference that names a fragment opens it in that container on the back
 * stack. A receiver listens for language-changed, user-changed and user-updated broadcasts from
 * onCreate to onDestroy; on each one it closes any progress dialog, stops the swipe spinner and
 * recreates the activity. Pull-to-refresh turns the spinner on and asks UserSession to update the
 * user, and in this class only that receiver turns the spinner off again.
 */
package ua.lormelor.lormelor.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.utg.prostotv.mobile.R;

import app.media.LocaleHelper;

import vod.provider.UserSession;

import ua.lormelor.lormelor.fragments.ProfileSettingsFragment;
import ua.lormelor.lormelor.views.LormelorSwipeRefreshLayout;

public class ProfileActivity extends AppCompatActivity
        implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    private ProgressDialog progressDialog;
    private LormelorSwipeRefreshLayout swipeRefreshLayout;
    /**
     * recreate() builds the activity again, so attachBaseContext reapplies the language and
     * onCreate rebuilds the fragment and the receiver.
     */
    private BroadcastReceiver userReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            swipeRefreshLayout.setRefreshing(false);
            recreate();
        }
    };

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context before the activity uses it, so string and layout resources
        // resolve in the language LocaleHelper picks.
        super.attachBaseContext(LocaleHelper.applyLanguage(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);

        setTitle(getString(R.string.profile));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark)));
        }

        // replace, not add, so on recreate any fragment the manager restored into the container is
        // swapped for a fresh settings fragment rather than stacked under it.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.profile, new ProfileSettingsFragment())
                .commit();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Registered in onCreate and paired with onDestroy, so broadcasts also arrive while the
        // activity is stopped in the background.
        registerUserReceiver();

        setupRefreshListener();
    }

    private void setupRefreshListener() {
        swipeRefreshLayout.setOnRefreshListener(() -> {
            onRefreshRequested();
        });
    }

    @Override
    protected void onDestroy() {
        unregisterUserReceiver();
        super.onDestroy();
    }

    private void unregisterUserReceiver() {
        // unregisterReceiver throws if the receiver was never registered, for example when
        // onCreate failed before registering it, so the error is printed instead of breaking
        // onDestroy.
        try {
            unregisterReceiver(userReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onRefreshRequested() {
        refreshProfile();
    }

    private void registerUserReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("li.prostotv.mob.Broadcast.LanguageChanged");
        filter.addAction("li.prostotv.Broadcast.UserChanged");
        filter.addAction("li.prostotv.Broadcast.UserUpdated");
        registerReceiver(userReceiver, filter);
    }

    /**
     * The spinner stays on until the receiver handles one of the user or language broadcasts.
     */
    public void refreshProfile() {
        swipeRefreshLayout.setRefreshing(true);
        UserSession.updateUser(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                FragmentManager fragmentManager = getSupportFragmentManager();
                // With back-stack entries present the case falls through to the default branch;
                // the base class then hands the up action to onSupportNavigateUp, which pops one
                // fragment.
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
        // popBackStackImmediate returns false when the stack is empty, and only then does the base
        // up navigation run.
        if (getSupportFragmentManager().popBackStackImmediate()) {
            return true;
        }
        return super.onSupportNavigateUp();
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        // Instantiate the new Fragment
        final Bundle args = pref.getExtras();
        // Builds the fragment from the class name stored in the preference, passes the preference
        // extras as its arguments and links it back to the calling fragment. It is added to the
        // back stack so up or back returns to the caller. The title becomes the preference title.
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
}
