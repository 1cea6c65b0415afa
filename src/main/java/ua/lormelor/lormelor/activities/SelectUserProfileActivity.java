/*
 * Shows the last stored user profile and lets the user resume it, sign in as someone else, or
 * forget it. Resuming saves the stored JWT and refreshes it with a ProfileLoginCallback. A
 * device-limit error opens a DeleteDevicesDialog, whose pick goes to ApiClient.deleteDevice with a
 * ProfileDeviceDeleteCallback, and that callback clicks the login button again when the delete
 * succeeds. While the screen is resumed, session broadcasts close it. progressDialog is shared
 * with both callbacks through dismissProgress.
 */
package ua.lormelor.lormelor.activities;

import kotlin.Unit;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.utg.prostotv.mobile.R;

import app.media.LocaleHelper;

import logging.Logger;

import api.ApiClient;

import vod.provider.UserSession;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import ua.lormelor.common.models.APIError;
import ua.lormelor.common.models.Device;
import ua.lormelor.common.models.User;
import ua.lormelor.common.models.UserProfile;

import app.notification.dialog.DeleteDevicesDialog;

public class SelectUserProfileActivity extends AppCompatActivity {

    @BindView(R.id.profile_icon) ImageView profileIcon;
    @BindView(R.id.profile_text1) TextView profileText1;
    @BindView(R.id.profile_text2) TextView profileText2;
    @BindView(R.id.login_other) View loginOtherButton;
    /**
     * Package-visible so that ProfileDeviceDeleteCallback can performClick on it after a
     * successful delete.
     */
    @BindView(R.id.login_profile) View loginProfileButton;
    @BindView(R.id.logout) View logoutButton;

    /**
     * JWT taken from the stored profile in onCreate and saved again on each login attempt.
     */
    private String authToken;
    /**
     * Null until showProgress first runs, and replaced on each later call.
     */
    ProgressDialog progressDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context makes resources resolve in the language LocaleHelper chooses.
        super.attachBaseContext(LocaleHelper.applyLanguage(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_user_profile);
        // Binding must follow setContentView so the views exist, and must come before the button
        // setup that uses them.
        ButterKnife.bind(this);

        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        setupLoginOtherButton();
        setupLoginProfileButton();
        setupLogoutButton();

        UserProfile stored = UserSession.getStoredProfile(this);
        // Without a stored profile, user and JWT there is nothing to resume, so the screen closes
        // at once.
        if (stored == null ||
            stored.user == null ||
            stored.jwt == null) {
            finish();
            return;
        }

        authToken = stored.jwt;
        User user = stored.user;
        // text2 is set only when a name exists. Name "Ann" with an email gives "Ann" and the
        // email. With no name, the email (or else the phone) becomes text1 and text2 stays null.
        String text1, text2 = null;
        if (user.name != null &&
            user.name.length() > 0) {
            text1 = user.name;
            if (user.hasEmail())
                text2 = user.email;
            else if (user.hasPhone())
                text2 = user.phone;
        } else {
            if (user.hasEmail())
                text1 = user.email;
            else if (user.hasPhone())
                text1 = user.phone;
            else
                text1 = "Last profile";
        }

        profileText1.setText(text1);

        // With a second line the first is kept to one line; without one it may wrap to two.
        if (text2 != null) {
            profileText2.setText(text2);
            profileText2.setVisibility(View.VISIBLE);
            profileText1.setMaxLines(1);
        } else {
            profileText2.setVisibility(View.GONE);
            profileText1.setMaxLines(2);
        }

        // The avatar is loaded with a circle crop; without one, profileIcon keeps its layout
        // image.
        if (stored.user.avatar != null) {
            Glide.with(this)
                .load(user.avatar)
                .apply(RequestOptions.circleCropTransform())
                .into(profileIcon);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the registration in onResume, so the receiver is active only while the screen is
        // resumed.
        this.unregisterReceiver(sessionReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("li.prostotv.Broadcast.UserUpdated");
        intentFilter.addAction("li.prostotv.Broadcast.DeviceLimit");
        intentFilter.addAction("li.prostotv.Broadcast.TokenExpired");
        this.registerReceiver(sessionReceiver, intentFilter);
    }

    private BroadcastReceiver sessionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                // Shows a toast and closes the screen without setting a result.
                case "li.prostotv.Broadcast.DeviceLimit": {
                    Logger.log("USER_UPDATED");
                    Toast.makeText(SelectUserProfileActivity.this, R.string.token_expired_message, Toast.LENGTH_LONG).show();
                    finish();
                    break;
                }
                case "li.prostotv.Broadcast.TokenExpired": {
                    // Does not finish here; the dialog's dismiss listener clears state and
                    // finishes.
                    showTokenExpiredDialog();
                    break;
                }
                case "li.prostotv.Broadcast.UserUpdated": {
                    // Ends the screen with RESULT_OK.
                    finishWithResult();
                    break;
                }
            }
        }
    };

    /**
     * Dismisses progressDialog if showProgress has created it.
     */
    private void finishWithResult() {
        dismissProgress();
        // The result is set before finish so that the caller receives it.
        setResult(RESULT_OK);
        finish();
    }

    //******* Listeners ********//

    private void setupLogoutButton() {
        logoutButton.setOnClickListener(this::onLogoutClick);
    }

    private void setupLoginOtherButton() {
        loginOtherButton.setOnClickListener(this::onLoginOtherClick);
    }

    private void setupLoginProfileButton() {
        loginProfileButton.setOnClickListener(this::onLoginProfileClick);
    }

    private void onLogoutClick(View view) {
        // Only the stored profile is cleared here; the session is left as is.
        UserSession.clearProfile(this);
        finish();
    }

    private void onLoginOtherClick(View view) {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private void onLoginProfileClick(View view) {
        // Stores the profile's JWT through UserSession before refreshToken runs;
        // ProfileLoginCallback receives the outcome.
        UserSession.saveJwt(null, authToken);
        UserSession.refreshToken(this, new ProfileLoginCallback(this));

        showProgress();
    }


    //********* API calls *********//

    private Unit onDeviceSelected(DeleteDevicesDialog dialog, APIError error, Device device) {
        dialog.dismiss();
        showProgress();
        // The delete is authorised with the token carried by the device-limit error, not
        // authToken.
        ApiClient.deleteDevice(error.getToken(), device.getUuid(), new ProfileDeviceDeleteCallback(this, error));
        // Unit return type lets this method serve as the Kotlin callback given to showDevices.
        return null;
    }


    //****** helper stuff ********//

    final void dismissProgress() {
        // progressDialog is null until showProgress first runs.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    final void showDeviceLimitDialog(final APIError error) {
        dismissProgress();
        final DeleteDevicesDialog dlg = new DeleteDevicesDialog(SelectUserProfileActivity.this);
        // With no device list, the progress is still dismissed but no dialog is shown.
        if (error.getDevices() == null)
            return;

        dlg.showDevices(error.getMessage(), error.getDevices(),
            (device) -> onDeviceSelected(dlg, error, device));
        dlg.show();
    }

    private void showProgress() {
        // A new dialog is made each time, so dismissProgress reaches only the latest one.
        progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.dialog_auth));
        // Not cancelable, so the dialog stays until a callback or finishWithResult dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void showTokenExpiredDialog() {
        new MaterialDialog.Builder(SelectUserProfileActivity.this)
            .title(R.string.token_expired_title)
            .content(R.string.token_expired_message)
            .positiveText(R.string.button_ok)
            .dismissListener(dialog -> {
                // Runs on any dismissal, including the OK button: it clears profile and session,
                // then closes the screen.
                UserSession.clearProfile(SelectUserProfileActivity.this);
                UserSession.clearSession(SelectUserProfileActivity.this, true);
                finish();
            })
            .show()
            .getActionButton(DialogAction.POSITIVE).requestFocus();
    }

}
