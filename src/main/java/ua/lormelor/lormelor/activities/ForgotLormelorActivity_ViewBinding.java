/*
 * Sets the activity's five view fields by looking up each layout id under the root view and
 * checking its type; a missing or wrongly typed view fails with an error that names the field.
 */
package ua.lormelor.lormelor.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import butterknife.Unbinder;

import com.utg.prostotv.mobile.R;

import butterknife.internal.Utils;

public class ForgotLormelorActivity_ViewBinding implements Unbinder {

    /**
     * Runs during ButterKnife.bind in onCreate, before the activity attaches its listeners.
     */
    public ForgotLormelorActivity_ViewBinding(ForgotLormelorActivity activity, View rootView) {
        activity._emailText = Utils.findRequiredViewAsType(rootView, R.id.input_email, "field '_emailText'", EditText.class);
        activity._phoneText = Utils.findRequiredViewAsType(rootView, R.id.input_phone, "field '_phoneText'", MaskedEditText.class);
        activity._forgotButton = Utils.findRequiredViewAsType(rootView, R.id.btn_forgot, "field '_forgotButton'", Button.class);
        activity._hint = Utils.findRequiredViewAsType(rootView, R.id.hint, "field '_hint'", TextView.class);
        activity._scrollView = Utils.findRequiredViewAsType(rootView, R.id.root_view, "field '_scrollView'", ScrollView.class);
    }

    @Override
    public void unbind() {
        // Bound fields are left as they are.
    }
}
