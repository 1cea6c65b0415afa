package ua.lormelor.lormelor.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;
import com.utg.prostotv.mobile.R;

import butterknife.internal.Utils;

/**
 * Each layout id is assigned into the activity field named in the string beside it, so the field
 * names and types here must match RegisterLormelorActivity's declarations. Layout ids must exist in
 * the layout that activity inflates.
 */
public class RegisterLormelorActivity_ViewBinding implements Unbinder {
  public RegisterLormelorActivity_ViewBinding(RegisterLormelorActivity activity, View view) {
    activity._emailTextLayout = Utils.findRequiredViewAsType(view, R.id.input_email_layout, "field '_emailTextLayout'", TextInputLayout.class);
    activity._emailText = Utils.findRequiredViewAsType(view, R.id.input_email, "field '_emailText'", EditText.class);
    activity._phoneText = Utils.findRequiredViewAsType(view, R.id.input_phone, "field '_phoneText'", MaskedEditText.class);
    activity._passwordText = Utils.findRequiredViewAsType(view, R.id.input_password, "field '_passwordText'", EditText.class);
    activity._passwordConfirmationText = Utils.findRequiredViewAsType(view, R.id.input_password_confirmation, "field '_passwordConfirmationText'", EditText.class);
    activity._loginButton = Utils.findRequiredViewAsType(view, R.id.btn_login, "field '_loginButton'", Button.class);
    activity._signupLink = Utils.findRequiredViewAsType(view, R.id.link_signup, "field '_signupLink'", TextView.class);
    activity._logo = Utils.findRequiredViewAsType(view, R.id.logo, "field '_logo'", ImageView.class);
  }

  @Override
  public void unbind() {
  }
}
