/*
 * Binds LoginActivity's annotated view fields by looking up each id in the source view and
 * assigning the result. The string argument names the field in the failure raised when a required
 * view is missing. TextView fields get a typed lookup, and the rest stay plain views.
 */
package ua.lormelor.lormelor.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.utg.prostotv.mobile.R;

import butterknife.internal.Utils;

public class LoginActivity_ViewBinding implements Unbinder {

    public LoginActivity_ViewBinding(LoginActivity target, View source) {
        target._textDescription = Utils.findRequiredViewAsType(source, R.id.description, "field '_textDescription'", TextView.class);
        target._loginFacebook = Utils.findRequiredView(source, R.id.login_facebook, "field '_loginFacebook'");
        target._loginGoogle = Utils.findRequiredView(source, R.id.login_google, "field '_loginGoogle'");
        target._loginLormelor = Utils.findRequiredView(source, R.id.login_lormelor, "field '_loginLormelor'");
        target._loginPhone = Utils.findRequiredView(source, R.id.login_phone, "field '_loginPhone'");
        target._eulaTextView = Utils.findRequiredViewAsType(source, R.id.eula_text, "field '_eulaTextView'", TextView.class);
    }

    /**
     * Empty, so unbinding leaves the activity's view fields set.
     */
    @Override
    public void unbind() {
    }
}
