/*
 * Handles the Retrofit result of deleting a device that the user picked from the device-limit
 * dialog in SelectUserProfileActivity. On HTTP 200 it retries the profile login by clicking the
 * activity's login button. On a transport failure, or an error body that cannot be parsed, it
 * shows a toast and reopens the device-limit dialog with the original error. On a parsed error it
 * shows that error's message in a dialog instead.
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

class ProfileDeviceDeleteCallback implements Callback<Void> {

    final SelectUserProfileActivity activity;
    /**
     * Device-limit error that opened the delete dialog, kept so that the same device list can be
     * offered again after a failed delete.
     */
    final APIError error;

    ProfileDeviceDeleteCallback(SelectUserProfileActivity activity, APIError error) {
        this.activity = activity;
        this.error = error;
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        activity.dismissProgress();
        Toast.makeText(activity, R.string.device_deleted_failed, Toast.LENGTH_LONG).show();
        activity.showDeviceLimitDialog(error);
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        // Any status other than 200 counts as failure, including other 2xx codes such as 204.
        if (response.code() != 200) {
            activity.dismissProgress();
            APIError error = ApiErrors.parseError(response);
            // A parsed error body only shows its message, and the device-limit dialog is not
            // reopened on this path.
            if (error != null) {
                new MaterialDialog.Builder(activity)
                    .backgroundColor(activity.getResources().getColor(R.color.nightBackgroundColor))
                    .titleColor(Color.WHITE)
                    .contentColor(Color.WHITE)
                    .title(R.string.error)
                    .content(error.getMessage())
                    .positiveText(R.string.button_ok).show();
            } else {
                Toast.makeText(activity, R.string.device_deleted_failed, Toast.LENGTH_LONG).show();
                // this.error is the field: the local error above shadows it, and it is null on
                // this branch.
                activity.showDeviceLimitDialog(this.error);
            }
        } else {
            // on success log in with the last profile again
            Toast.makeText(activity, R.string.successful, Toast.LENGTH_LONG).show();
            // The click runs onLoginProfileClick, which saves the stored JWT again, refreshes it
            // and shows progress.
            activity.loginProfileButton.performClick();
        }
    }
}
