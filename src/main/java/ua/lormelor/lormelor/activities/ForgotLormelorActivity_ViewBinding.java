package ua.lormelor.lormelor.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import butterknife.Unbinder;

import com.utg.prostotv.mobile.R;

import n1.c_2;

public class ForgotLormelorActivity_ViewBinding implements Unbinder {

    public ForgotLormelorActivity_ViewBinding(ForgotLormelorActivity activity, View rootView) {
        activity._emailText = c_2.c(rootView, R.id.input_email, "field '_emailText'", EditText.class);
        activity._phoneText = c_2.c(rootView, R.id.input_phone, "field '_phoneText'", MaskedEditText.class);
        activity._forgotButton = c_2.c(rootView, R.id.btn_forgot, "field '_forgotButton'", Button.class);
        activity._hint = c_2.c(rootView, R.id.hint, "field '_hint'", TextView.class);
        activity._scrollView = c_2.c(rootView, R.id.root_view, "field '_scrollView'", ScrollView.class);
    }

    @Override
    public void unbind() {
        // Bound fields are left as they are.
    }
}
