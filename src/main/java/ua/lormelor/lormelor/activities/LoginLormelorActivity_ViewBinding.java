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

import n1.c_2;

public class LoginLormelorActivity_ViewBinding implements Unbinder {
    public LoginLormelorActivity_ViewBinding(LoginLormelorActivity loginLormelorActivity, View view) {
        loginLormelorActivity._emailTextLayout = c_2.c(view, R.id.input_email_layout, "field '_emailTextLayout'", TextInputLayout.class);
        loginLormelorActivity._emailText = c_2.c(view, R.id.input_email, "field '_emailText'", EditText.class);
        loginLormelorActivity._phoneText = c_2.c(view, R.id.input_phone, "field '_phoneText'", MaskedEditText.class);
        loginLormelorActivity._passwordText = c_2.c(view, R.id.input_password, "field '_passwordText'", EditText.class);
        loginLormelorActivity._loginButton = c_2.c(view, R.id.btn_login, "field '_loginButton'", Button.class);
        loginLormelorActivity._forgotLink = c_2.c(view, R.id.link_forgot, "field '_forgotLink'", TextView.class);
        loginLormelorActivity._signupLink = c_2.c(view, R.id.link_signup, "field '_signupLink'", TextView.class);
        loginLormelorActivity._scrollView = c_2.c(view, R.id.root_view, "field '_scrollView'", ScrollView.class);
        loginLormelorActivity._logo = c_2.c(view, R.id.logo, "field '_logo'", ImageView.class);
    }
}
