/*
 * Registration screen that signs a user up with an email or a phone number, chosen by the
 * "is_phone" extra. Submitting checks the password (at least 6 characters), its confirmation, and
 * then a phone of at least 12 raw digits or a valid email, and sends the matching request. Email
 * sign-up saves the returned JWT at once. Phone sign-up opens a code-entry overlay, and a
 * confirmed code saves the JWT. In both cases the activity finishes with RESULT_OK only when a
 * UserUpdated broadcast arrives, and the receiver for it is registered only between onResume and
 * onPause. lastCodeSentTime holds a one-minute resend throttle that is shared by resendCode and
 * the overlay's countdown.
 */
package ua.lormelor.lormelor.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.LayoutInflaterCompat;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.utg.prostotv.mobile.R;

import app.media.FeatureGate;
import app.media.LocaleHelper;

import app.network.BuildFlags;

import com.mikepenz.iconics.context.IconicsLayoutInflater2;

import logging.Logger;

import java.util.HashMap;
import java.util.Map;

import api.ApiClient;
import api.ApiErrors;

import vod.provider.UserSession;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import analytics.Analytics;

import ua.lormelor.common.models.APIError;
import ua.lormelor.lormelor.views.WidgetEnterPhoneCode;

public class RegisterLormelorActivity extends AppCompatActivity {
    @BindView(R.id.input_email)
    EditText _emailText;
    @BindView(R.id.input_email_layout)
    TextInputLayout _emailTextLayout;
    @BindView(R.id.input_phone)
    MaskedEditText _phoneText;
    @BindView(R.id.input_password)
    EditText _passwordText;
    @BindView(R.id.input_password_confirmation)
    EditText _passwordConfirmationText;
    @BindView(R.id.btn_login)
    Button _loginButton;
    @BindView(R.id.link_signup)
    TextView _signupLink;
    @BindView(R.id.logo)
    ImageView _logo;

    ProgressDialog progressDialog;
    private WidgetEnterPhoneCode phoneCodeWidget;

    /**
     * Time of the last code send, in milliseconds. At 0 a resend is allowed at once, because the
     * elapsed time is far over a minute.
     */
    private long lastCodeSentTime = 0;
    /**
     * Set only from the launch extras; it decides which input is shown and which request is sent.
     */
    private boolean isPhone = false;
    private BroadcastReceiver userUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                // Only UserUpdated is acted on; it means a saved JWT has led to a user update, so
                // the screen closes with success.
                case "li.prostotv.Broadcast.UserUpdated":
                    finishWithSuccess();
            }
        }
    };

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.applyLanguage(base));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The inflater factory can be set only once and AppCompat installs its own in onCreate, so
        // Iconics, wrapping the AppCompat delegate, must be set before super.onCreate.
        LayoutInflaterCompat.setFactory2(getLayoutInflater(), new IconicsLayoutInflater2(getDelegate()));
        super.onCreate(savedInstanceState);

        // Applied after super.onCreate but before setContentView, so the layout inflates with the
        // night theme.
        if (FeatureGate.isEnabled(this)) {
            setTheme(R.style.AppTheme_NoActionBar_Dark_Night);
        }
        setContentView(R.layout.activity_register_lormelor);
        ButterKnife.bind(this);

        _loginButton.setOnClickListener(view -> onLoginClicked(view));
        _signupLink.setOnClickListener(view -> onSignupLinkClicked(view));
        _passwordConfirmationText.setOnEditorActionListener((view, i, keyEvent) -> onPasswordEditorAction(view, i, keyEvent));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isPhone = extras.getBoolean("is_phone", false);
            if (isPhone) {
                // The phone input is switched on and prefilled first, and a non-empty "phone"
                // extra then replaces the prefill.
                switchToPhoneInput();
                String phone = extras.getString("phone");
                if (phone != null && phone.length() > 0) {
                    _phoneText.setText(phone);
                }
            } else {
                String email = extras.getString("email");
                if (email != null) {
                    _emailText.setText(email);
                    // Puts the cursor after the prefilled email.
                    _emailText.setSelection(email.length());
                }
            }
        }

        if (BuildFlags.LOGGING) {
            _logo.setVisibility(View.INVISIBLE);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark)));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so a UserUpdated broadcast is handled only
        // while the screen is in the foreground.
        unregisterReceiver(userUpdateReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("li.prostotv.Broadcast.UserUpdated");
        registerReceiver(userUpdateReceiver, filter);
    }

    // CLICK HANDLERS
    private void onLoginClicked(View view) {
        submitRegistration();
    }

    private void onSignupLinkClicked(View view) {
        // Carries the typed email to the login screen and closes this one.
        final Intent intent = new Intent(getApplicationContext(), LoginLormelorActivity.class);
        intent.putExtra("email", _emailText.getText().toString());
        startActivityForResult(intent, 1);
        finish();
    }

    private boolean onPasswordEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard's Done key on the confirmation field acts like pressing the submit button;
        // returning true consumes the key.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            _loginButton.performClick();
            return true;
        }
        return false;
    }

    // UI UTILITIES
    private void showErrorDialog(String text) {
        // A null message becomes empty content. Every error also closes the code overlay and the
        // progress dialog, so the user goes back to the form.
        if (text == null) {
            text = "";
        }
        new MaterialDialog.Builder(this)
                .title(R.string.error)
                .content(text)
                .positiveText(R.string.button_ok)
                .show();
        dismissPhoneCodeWidget();
        hideProgressDialog();
    }

    private void showProgressDialog() {
        // A new non-cancelable dialog is made on each call; the field keeps only the latest one
        // for hideProgressDialog.
        progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.dialog_auth));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void finishWithSuccess() {
        hideProgressDialog();
        setResult(RESULT_OK);
        finish();
    }

    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void switchToPhoneInput() {
        _emailTextLayout.setVisibility(View.GONE);
        _phoneText.setVisibility(View.VISIBLE);
        // Prefills the masked field with this prefix, which counts toward the 12 raw digits
        // checked on submit.
        _phoneText.setText("380");
    }

    // LOGIC
    private void submitRegistration() {
        String password = _passwordText.getText().toString();
        String passwordConfirmation = _passwordConfirmationText.getText().toString();

        // Checks run in order: password length, confirmation, then phone or email. The first
        // failure focuses its field, sets an error and stops. For example "12345" fails here with
        // length 5.
        if (password.isEmpty() || password.length() < 6) {
            _passwordText.requestFocus();
            _passwordText.setError(getString(R.string.password_validation_at_least_six));
            return;
        }

        if (!passwordConfirmation.equals(password)) {
            _passwordConfirmationText.requestFocus();
            _passwordConfirmationText.setError(getString(R.string.password_validation_doesnot_match));
            return;
        }

        if (isPhone) {
            // getRawText returns the digits without the mask, so the "380" prefill alone gives 3
            // and fails; 12 digits or more pass.
            if (_phoneText.getRawText().length() < 12) {
                _phoneText.requestFocus();
                _phoneText.setError(getString(R.string.phone_validation_error));
                return;
            }
            registerWithPhone();
        } else {
            String email = _emailText.getText().toString();
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                _emailText.requestFocus();
                _emailText.setError(getString(R.string.email_validation_error));
                return;
            }
            registerWithEmail();
        }
    }

    private void registerWithEmail() {
        showProgressDialog();
        hideKeyboard();
        String email = _emailText.getText().toString();
        String password = _passwordText.getText().toString();
        String passwordConfirmation = _passwordConfirmationText.getText().toString();

        Logger.log("registerWithEmail: email %s", email);
        Map<String, String> data = new HashMap<>();
        data.put("email", email);
        data.put("password", password);
        data.put("password_confirmation", passwordConfirmation);

        ApiClient.registerEmail(data, new Callback<Map<String, String>>() {
            @Override
            public void onResponse(Call<Map<String, String>> call, Response<Map<String, String>> response) {
                // A non-null body is taken as success; the token is saved and the screen waits for
                // the UserUpdated broadcast. A null body is parsed as an API error and shown.
                Map<String, String> result = response.body();
                hideProgressDialog();
                if (result != null) {
                    String token = result.get("token");
                    UserSession.saveJwt(RegisterLormelorActivity.this, token);
                } else {
                    APIError apiError = ApiErrors.parseError(response);
                    Logger.log("registerWithEmail error: %s, code %s", apiError, response.code());
                    showErrorDialog(apiError.getMessage());
                }
            }

            @Override
            public void onFailure(Call<Map<String, String>> call, Throwable t) {
                showErrorDialog(null);
                Logger.log("Login error: %s", t.getLocalizedMessage());
            }
        });
    }

    private void registerWithPhone() {
        showProgressDialog();
        hideKeyboard();
        String phone = _phoneText.getRawText();
        String password = _passwordText.getText().toString();
        String passwordConfirmation = _passwordConfirmationText.getText().toString();

        Logger.log("registerWithPhone: phone %s", phone);
        Map<String, String> data = new HashMap<>();
        data.put("phone", phone);
        data.put("password", password);
        data.put("password_confirmation", passwordConfirmation);

        ApiClient.registerPhone(data, new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                hideProgressDialog();
                if (response.isSuccessful()) {
                    // A 201 means the code has just been sent, so the time is recorded. Any other
                    // success code calls resendCode, which sends only if a minute has passed; with
                    // lastCodeSentTime still 0 it sends at once. Either way the code overlay
                    // opens.
                    if (response.code() != 201) {
                        resendCode();
                    } else {
                        lastCodeSentTime = System.currentTimeMillis();
                    }
                    showPhoneCodeWidget();
                } else {
                    APIError apiError = ApiErrors.parseError(response);
                    Logger.log("registerWithPhone error: %s, code %s", apiError, response.code());
                    showErrorDialog(apiError.getMessage());
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                showErrorDialog(null);
                Logger.log("registerWithPhone onFailure: %s", t.getLocalizedMessage());
                // Sets the last send to one minute ago, so the next resendCode check finds a delta
                // of at least 60000 ms and sends.
                lastCodeSentTime = System.currentTimeMillis() - 1000 * 60;
            }
        });
    }

    private void resendCode() {
        // Returns silently inside the minute; for example, a code sent 45 s ago gives 45000 <
        // 60000 and nothing is sent.
        long delta = System.currentTimeMillis() - lastCodeSentTime;
        Logger.log("resendCode delta %s", delta);
        if (delta < 60 * 1000)
            return;

        Logger.log("resendCode");
        String phone = _phoneText.getRawText();
        String password = _passwordText.getText().toString();

        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        Map<String, String> data = new HashMap<>();
        data.put("phone", phone);
        data.put("password", password);

        // Stamped before the request, so taps while it is in flight, or after it fails, are
        // throttled as well.
        lastCodeSentTime = System.currentTimeMillis();
        ApiClient.resendPhoneCode(data, new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Logger.log("resendCode onResponse code %s, message %s", response.code(), response.message());
                // Any code other than 201 counts as an error; if the error body can't be parsed,
                // the HTTP status message is shown instead.
                if (response.code() != 201) {
                    try {
                        APIError error = ApiErrors.parseError(response);
                        showErrorDialog(error.getMessage());
                    } catch (Exception e) {
                        showErrorDialog(response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Logger.log("resendCode onFailure: %s", t.getLocalizedMessage());
                showErrorDialog(null);
            }
        });
    }

    private void showPhoneCodeWidget() {
        // The overlay and its listener are built once and reused until dismissPhoneCodeWidget sets
        // the field back to null.
        if (phoneCodeWidget == null) {
            phoneCodeWidget = new WidgetEnterPhoneCode(this, null);
            phoneCodeWidget.setListener(new WidgetEnterPhoneCode.Listener() {
                @Override
                public void onCancelClick() {
                    Logger.log("onCancel");
                    dismissPhoneCodeWidget();
                }

                @Override
                public void onResendClick() {
                    Logger.log("onResend");
                    resendCode();
                }

                @Override
                public void onCodeEntered(String code) {
                    Logger.log("onOk code %s", code);
                    confirmPhoneCode(code);
                }
            });
        }
        // This is the number of seconds left until a resend is allowed, kept between 0 and 60:
        // sent 20 s ago gives 40.
        int timeLeft = 60 - (int) ((System.currentTimeMillis() - lastCodeSentTime) / 1000);
        if (timeLeft < 0) {
            timeLeft = 0;
        } else if (timeLeft > 60) {
            timeLeft = 60;
        }
        phoneCodeWidget.startResendTimer(timeLeft);
        // Starts transparent, is added full-screen on top of the layout and fades in over 250 ms.
        phoneCodeWidget.setAlpha(0);
        addContentView(phoneCodeWidget, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        phoneCodeWidget.animate().alpha(1).setDuration(250).start();
    }

    private void dismissPhoneCodeWidget() {
        if (phoneCodeWidget != null) {
            // Fades out over 250 ms, then removes the overlay from its parent and clears the
            // field, so the next show builds a new one.
            phoneCodeWidget.animate().alpha(0).setDuration(250).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (phoneCodeWidget != null) {
                        ((ViewGroup) phoneCodeWidget.getParent()).removeView(phoneCodeWidget);
                    }
                    phoneCodeWidget = null;
                }
            }).start();
        }
    }

    private void confirmPhoneCode(String code) {
        showProgressDialog();
        // Sends the entered code with the raw phone digits. On success the overlay closes, the JWT
        // is saved and a registration event goes to both analytics services. Otherwise the HTTP
        // message is shown, which also closes the overlay. The progress dialog is hidden in every
        // branch.
        Map<String, String> data = new HashMap<>();
        data.put("code", code);
        data.put("phone", _phoneText.getRawText());

        ApiClient.confirmPhone(data, new Callback<Map<String, String>>() {
            @Override
            public void onResponse(Call<Map<String, String>> call, Response<Map<String, String>> response) {
                Logger.log("confirmPhone onResponse %s, code %s", response.message(), response.code());
                Map<String, String> result = response.body();
                if (result != null) {
                    dismissPhoneCodeWidget();
                    String token = result.get("token");
                    UserSession.saveJwt(RegisterLormelorActivity.this, token);
                    FirebaseAnalytics.getInstance(RegisterLormelorActivity.this).logEvent("fb_mobile_registration", null);
                    Analytics.getInstance(RegisterLormelorActivity.this).logEvent("fb_mobile_registration");
                } else {
                    showErrorDialog(response.message());
                }
                hideProgressDialog();
            }

            @Override
            public void onFailure(Call<Map<String, String>> call, Throwable t) {
                showErrorDialog(null);
                Logger.log("confirmPhone onFailure: %s", t.getLocalizedMessage());
                hideProgressDialog();
            }
        });
    }
}
