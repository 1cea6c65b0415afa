/*
 * Handles the server reply to deleting one device after a device-limit error during login. On a
 * 200 reply it retries whichever login step hit the limit, through LoginActivity's
 * verifyAuthorizedUser or registerVerifiedUser, and leaves the progress dialog up for that step.
 * On a network failure, or an error reply whose body cannot be parsed, it reopens the device-limit
 * dialog with the original error so the user can pick another device.
 */
package ua.lormelor.lormelor.activities;

import android.graphics.Color;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.utg.prostotv.mobile.R;

import api.ApiErrors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ua.lormelor.common.models.APIError;

class DeviceDeleteCallback implements Callback<Void> {
    final LoginActivity loginActivity;
    final String verified;
    final String verifiedRegistration;
    /**
     * The device-limit error that started this flow; its message and device list rebuild the
     * dialog if the deletion does not go through.
     */
    final APIError error;

    DeviceDeleteCallback(LoginActivity loginActivity, String verified, String verifiedRegistration, APIError error) {
        this.loginActivity = loginActivity;
        this.verified = verified;
        this.verifiedRegistration = verifiedRegistration;
        this.error = error;
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        loginActivity.hideProgress();
        Toast.makeText(loginActivity, R.string.device_deleted_failed, Toast.LENGTH_LONG).show();
        loginActivity.showDeviceLimitDialog(error, verified, verifiedRegistration);
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        // Only exactly 200 counts as deleted; any other code, including other 2xx codes, takes the
        // error branch.
        if (response.code() == 200) {
            Toast.makeText(loginActivity, R.string.successful, Toast.LENGTH_LONG).show();
            // The two strings record which request to retry: the activity passes one of them as
            // null, and verified is checked first if both are set.
            if (verified != null) {
                loginActivity.verifyAuthorizedUser(verified);
            } else if (verifiedRegistration != null) {
                loginActivity.registerVerifiedUser(verifiedRegistration);
            }
        } else {
            loginActivity.hideProgress();
            // A parsed error is shown in a dialog with the server message; an unparsable reply
            // gets the toast and the device list again.
            APIError apiError = ApiErrors.parseError(response);
            if (apiError != null) {
                new MaterialDialog.Builder(loginActivity)
                        .backgroundColor(loginActivity.getResources().getColor(R.color.nightBackgroundColor))
                        .titleColor(Color.WHITE)
                        .contentColor(Color.WHITE)
                        .title(R.string.error)
                        .content(apiError.getMessage())
                        .positiveText(R.string.button_ok)
                        .show();
            } else {
                Toast.makeText(loginActivity, R.string.device_deleted_failed, Toast.LENGTH_LONG).show();
                loginActivity.showDeviceLimitDialog(error, verified, verifiedRegistration);
            }
        }
    }
}
