/*
 * Handles the reply to a device deletion started from the login screen's device-limit dialog. It
 * holds the activity and the original limit error. A 200 reply clicks the login button to submit
 * again, and a network failure shows the same device list once more.
 */
package ua.lormelor.lormelor.activities;

import android.graphics.Color;
import android.widget.Toast;

import api.ApiErrors;

import com.afollestad.materialdialogs.MaterialDialog;
import com.utg.prostotv.mobile.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ua.lormelor.common.models.APIError;

class LormelorDeviceDeleteCallback implements Callback<Void> {

    final LoginLormelorActivity activity;
    final APIError error;

    LormelorDeviceDeleteCallback(LoginLormelorActivity activity, APIError error) {
        this.activity = activity;
        this.error = error;
    }

    @Override
    public void onFailure(Call<Void> call, Throwable t) {
        activity.setLoading(false);
        Toast.makeText(activity, R.string.device_deleted_failed, Toast.LENGTH_LONG).show();
        // Reopens the device list built from the stored error so that another device can be
        // picked.
        activity.showDeviceLimit(error);
    }

    @Override
    public void onResponse(Call<Void> call, Response<Void> response) {
        activity.setLoading(false);
        // Only exactly 200 counts as success; any other code, including other 2xx codes, takes the
        // error branch.
        if (response.code() == 200) { // success
            Toast.makeText(activity, R.string.successful, Toast.LENGTH_LONG).show();
            // Clicking the button instead of calling login directly re-runs submitLogin's checks
            // on whatever the fields hold now.
            activity._loginButton.performClick();
        } else {
            APIError errors = ApiErrors.parseError(response);
            // When the error parses, its message is shown in a dialog and the device list is not
            // reopened; only an unparsable reply brings the list back.
            if( errors != null ) {
                new MaterialDialog.Builder(activity)
                        .backgroundColor(activity.getResources().getColor(R.color.nightBackgroundColor))
                        .titleColor(Color.WHITE)
                        .contentColor(Color.WHITE)
                        .title(R.string.error)
                        .content(errors.getMessage())
                        .positiveText(R.string.button_ok)
                        .show();
            }else {
                Toast.makeText(activity, R.string.device_deleted_failed, Toast.LENGTH_LONG).show();
                activity.showDeviceLimit(error);
            }
        }
    }
}
