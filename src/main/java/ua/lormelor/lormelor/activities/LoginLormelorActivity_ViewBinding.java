/*
 * Connects the login layout's views to LoginLormelorActivity's package-private fields when
 * ButterKnife.bind runs. The constructor looks up each of the nine ids under the given root view,
 * casts it to the field's type and assigns it.
 */
package ua.lormelor.lormelor.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputLayout;
import com.utg.prostotv.mobile.R;

import butterknife.internal.Utils;

public class LoginLormelorActivity_ViewBinding implements Unbinder {
    /**
     * Every lookup is required, so a layout without one of these ids, or with a view of another
     * class, throws at bind time with the quoted field name in the message instead of leaving a
     * null field.
     */
    public LoginLormelorActivity_ViewBinding(LoginLormelorActivity loginLormelorActivity, View view) {
        loginLormelorActivity._emailTextLayout = Utils.findRequiredViewAsType(view, R.id.input_email_layout, "field '_emailTextLayout'", TextInputLayout.class);
        loginLormelorActivity._emailText = Utils.findRequiredViewAsType(view, R.id.input_email, "field '_emailText'", EditText.class);
        loginLormelorActivity._phoneText = Utils.findRequiredViewAsType(view, R.id.input_phone, "field '_phoneText'", MaskedEditText.class);
        loginLormelorActivity._passwordText = Utils.findRequiredViewAsType(view, R.id.input_password, "field '_passwordText'", EditText.class);
        loginLormelorActivity._loginButton = Utils.findRequiredViewAsType(view, R.id.btn_login, "field '_loginButton'", Button.class);
        loginLormelorActivity._forgotLink = Utils.findRequiredViewAsType(view, R.id.link_forgot, "field '_forgotLink'", TextView.class);
        loginLormelorActivity._signupLink = Utils.findRequiredViewAsType(view, R.id.link_signup, "field '_signupLink'", TextView.class);
        loginLormelorActivity._scrollView = Utils.findRequiredViewAsType(view, R.id.root_view, "field '_scrollView'", ScrollView.class);
        loginLormelorActivity._logo = Utils.findRequiredViewAsType(view, R.id.logo, "field '_logo'", ImageView.class);
    }

    /**
     * Releases nothing, so the views stay referenced in the activity's fields.
     */
    @Override
    public void unbind() {
    }
}
