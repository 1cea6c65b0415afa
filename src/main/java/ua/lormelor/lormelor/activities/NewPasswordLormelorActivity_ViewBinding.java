/*
 * Binds the new-password screen's views to the activity's fields: the constructor looks up the two
 * password inputs and the submit button by id in the given root view. ButterKnife's
 * findRequiredViewAsType fails with an exception naming the field when a view is missing or has
 * the wrong type. unbind leaves the fields set.
 */
package ua.lormelor.lormelor.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;

import com.utg.prostotv.mobile.R;

import butterknife.internal.Utils;

public class NewPasswordLormelorActivity_ViewBinding implements Unbinder {
    public NewPasswordLormelorActivity_ViewBinding(NewPasswordLormelorActivity newPasswordLormelorActivity, View view) {
        newPasswordLormelorActivity._passwordText = Utils.findRequiredViewAsType(view, R.id.input_password, "field '_passwordText'", EditText.class);
        newPasswordLormelorActivity._passwordConfirmationText = Utils.findRequiredViewAsType(view, R.id.input_password_confirmation, "field '_passwordConfirmationText'", EditText.class);
        // The set-new-password button is found under the btn_login id.
        newPasswordLormelorActivity._setNewPasswordButton = Utils.findRequiredViewAsType(view, R.id.btn_login, "field '_setNewPasswordButton'", Button.class);
    }

    @Override
    public void unbind() {
    }
}
