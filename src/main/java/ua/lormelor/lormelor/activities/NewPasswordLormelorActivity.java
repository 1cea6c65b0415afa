/*
 * Lets the user set a new password, using a token taken from the starting intent.
 * submitNewPassword validates both fields, shows a non-cancellable progress dialog, hides the
 * keyboard and sends the token, password and confirmation to the phone or email endpoint chosen by
 * the "is_phone" extra. A 200 reply shows a confirmation dialog whose button closes the screen.
 * Any other reply or a network failure goes through showError, which re-enables the button. A
 * user-updated broadcast received while the progress dialog shows finishes the activity with
 * RESULT_OK.
 */
package ua.lormelor.lormelor.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.LayoutInflaterCompat;

import api.ApiClient;
import api.ApiErrors;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mikepenz.iconics.context.IconicsLayoutInflater2;
import com.utg.prostotv.mobile.R;

import java.util.HashMap;

import logging.Logger;

import app.media.LocaleHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ua.lormelor.common.models.APIError;

public class NewPasswordLormelorActivity extends AppCompatActivity {

    @BindView(R.id.input_password) EditText _passwordText;
    @BindView(R.id.input_password_confirmation) EditText _passwordConfirmationText;
    @BindView(R.id.btn_login) Button _setNewPasswordButton;

    ProgressDialog progressDialog;
    /**
     * Keeps its initial value when the intent has no "token" extra and is sent as it is in the
     * request.
     */
    private String token = "";
    /**
     * Read once in onCreate; it picks setNewPasswordByPhone over setNewPasswordByEmail.
     */
    private boolean isPhone = false;

    private BroadcastReceiver userUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "li.prostotv.Broadcast.UserUpdated":
                    // Acts only while a submit is in progress, since the dialog exists only after
                    // submitNewPassword and is dismissed on every reply.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        dismissAndFinish();
                    }
                    break;
            }
        }
    };

    private void showSuccessDialog(){
        DialogInterface.OnClickListener dialogClickListener = this::onSuccessDialogClosed;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_Dark_Dialog);
        builder.setMessage(R.string.new_password_set_dialog).setPositiveButton(android.R.string.yes, dialogClickListener).create().show();
    }

    private void dismissAndFinish() {
        progressDialog.dismiss();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Closing the success dialog finishes the screen without setting a result, unlike
     * dismissAndFinish.
     */
    private void onSuccessDialogClosed(DialogInterface dialogInterface, int i) {
        finish();
    }

    private void onSubmitClick(View view) {
        submitNewPassword();
    }

    private boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if (i == EditorInfo.IME_ACTION_DONE) {
            _setNewPasswordButton.performClick();
            return true;
        }
        return false;
    }

    /**
     * Used for validation failures, error replies and network failures: it dismisses any progress
     * dialog, shows the server message or, for null, the fixed fallback text in a toast, and
     * re-enables the submit button.
     */
    public void showError(APIError errors){
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        String errorMessage = errors != null ? errors.getMessage() : "Could not set new password";
        Toast.makeText(getBaseContext(), errorMessage, Toast.LENGTH_LONG).show();
        _setNewPasswordButton.setEnabled(true);
    }

    public void submitNewPassword() {
        if (!validateInputs()) {
            // The field errors are already set by validateInputs; because null is passed, the
            // toast shows the fallback text.
            showError(null);
            return;
        }
        _setNewPasswordButton.setEnabled(false);
        // Every submit builds a new dialog and replaces the reference to any earlier one.
        progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.dialog_please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
        String password = _passwordText.getText().toString();
        String passwordConfirmation = _passwordConfirmationText.getText().toString();
        final View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        HashMap<String,String> params = new HashMap<>();
        params.put("token", token);
        params.put("password", password);
        params.put("password_confirmation", passwordConfirmation);
        if( isPhone ){
            ApiClient.setNewPasswordByPhone(params, new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    // Only exactly 200 counts as success; the dialog is dismissed before the
                    // confirmation appears, so the receiver's isShowing check no longer passes.
                    if (response.code() == 200) { // success
                        progressDialog.dismiss();
                        showSuccessDialog();
                    } else {
                        APIError errors = ApiErrors.parseError(response);
                        showError(errors);
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    showError(null);
                    Logger.error("New password error: %s", t.getLocalizedMessage());
                }
            });
        }else {
            // Handled the same way as the phone branch; only the endpoint differs.
            ApiClient.setNewPasswordByEmail(params, new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    if (response.code() == 200) { // success
                        progressDialog.dismiss();
                        showSuccessDialog();
                    } else {
                        APIError errors = ApiErrors.parseError(response);
                        showError(errors);
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    showError(null);
                    Logger.error("New password error: %s", t.getLocalizedMessage());
                }
            });
        }
    }

    public boolean validateInputs() {
        boolean valid = true;
        String password = _passwordText.getText().toString();
        String passwordConfirmation = _passwordConfirmationText.getText().toString();

        // Each field needs at least six characters, and a field that passes has its old error
        // cleared.
        if (password.isEmpty() || password.length() < 6) {
            _passwordText.setError(getString(R.string.password_validation_at_least_six));
            valid = false;
        } else {
            _passwordText.setError(null);
        }
        if (passwordConfirmation.isEmpty() || passwordConfirmation.length() < 6) {
            _passwordConfirmationText.setError(getString(R.string.password_validation_at_least_six));
            valid = false;
        } else {
            _passwordConfirmationText.setError(null);
        }

        // Runs after the length checks and overwrites the password field's error: "abcdef" with
        // "abcdeg" passes both length checks, fails here, leaves the mismatch message on the first
        // field and returns false.
        if (!passwordConfirmation.equals(password)) {
            _passwordText.setError(getString(R.string.password_validation_doesnot_match));
            valid = false;
        }
        return valid;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.applyLanguage(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The Iconics factory has to be set before super.onCreate, because the inflater accepts
        // only one factory.
        LayoutInflaterCompat.setFactory2(getLayoutInflater(), new IconicsLayoutInflater2(getDelegate()));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_password_lormelor);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        if( intent != null ){
            Bundle bundle = intent.getExtras();
            if( bundle != null ) {
                String tkn = bundle.getString("token");
                if (tkn != null) {
                    token = tkn;
                }
                // Defaults to false when the extra is missing.
                isPhone = bundle.getBoolean("is_phone");
            }
        }

        _setNewPasswordButton.setOnClickListener(this::onSubmitClick);
        // The Done key on the confirmation field triggers the button, so it runs the same
        // validation as a tap.
        _passwordConfirmationText.setOnEditorActionListener(this::onEditorAction);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is registered only while the
        // screen is in the foreground.
        unregisterReceiver(userUpdateReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("li.prostotv.Broadcast.UserUpdated");
        registerReceiver(userUpdateReceiver, filter);
    }
}
