package ua.lormelor.lormelor.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.utg.prostotv.mobile.R;

import n1.c_2;

public class LoginActivity_ViewBinding implements Unbinder {

    public LoginActivity_ViewBinding(LoginActivity target, View source) {
        target._textDescription = c_2.c(source, R.id.description, "field '_textDescription'", TextView.class);
        target._loginFacebook = c_2.b(source, R.id.login_facebook, "field '_loginFacebook'");
        target._loginGoogle = c_2.b(source, R.id.login_google, "field '_loginGoogle'");
        target._loginLormelor = c_2.b(source, R.id.login_lormelor, "field '_loginLormelor'");
        target._loginPhone = c_2.b(source, R.id.login_phone, "field '_loginPhone'");
        target._eulaTextView = c_2.c(source, R.id.eula_text, "field '_eulaTextView'", TextView.class);
    }
}
