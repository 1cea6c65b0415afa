/*
 * Receives the outcome of UserSession.refreshToken, which the profile-login button starts. A
 * refresh resets VOD, channel and ISP state using a localised context. An error clears the
 * session, then either offers device deletion when the status means the device limit was reached,
 * or drops the stored profile and opens LoginActivity.
 */
package ua.lormelor.lormelor.activities;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.utg.prostotv.mobile.R;

import app.media.LocaleHelper;

import api.ApiErrors;

import vod.provider.ChannelManager;
import vod.provider.IspManager;
import vod.provider.UserSession;
import vod.provider.VodProvider;

import ua.lormelor.common.models.APIError;

class ProfileLoginCallback implements UserSession.SessionCallback {

    final SelectUserProfileActivity activity;

    ProfileLoginCallback(SelectUserProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefreshed() {
        Context context = LocaleHelper.applyLanguage(activity);
        // Falls back to the activity itself when LocaleHelper returns null.
        if (context == null)
            context = activity;

        VodProvider.clearAndUpdate(context);
        // Channel and ISP state are cleared before IspManager.start, so start begins from empty
        // state.
        ChannelManager.clear();
        IspManager.clearIsp();
        IspManager.start(context);
    }

    @Override
    public void onError(APIError error) {
        activity.dismissProgress();
        // The session is cleared on both branches below, before the error kind is checked.
        UserSession.clearSession(activity, true);

        // A null error takes the generic branch.
        if (error != null && ApiErrors.isDeviceLimitReached(error.getStatus())) {
            activity.showDeviceLimitDialog(error);
        } else {
            Toast.makeText(activity, R.string.profile_auth_error, Toast.LENGTH_LONG).show();
            // The stored profile is removed only here, so after a device-limit error it survives
            // and the login can be retried once a device is deleted.
            UserSession.clearProfile(activity);
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent);
            // Finishing keeps Back from returning to this screen.
            activity.finish();
        }

    }
}
