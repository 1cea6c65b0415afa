/*
 * Handles a forgotten-password request by email address or by phone number. onCreate binds the
 * views, sends both the button and the keyboard Done action to submit(), and fills the input from
 * the launching intent; submit() validates and starts one of two reset calls through ApiClient.
 * Both calls share one progress dialog and button state through showProgress(), hideProgress() and
 * showError(). After a phone reset returns 200, a code-entry overlay is shown and the entered code
 * goes to confirmPhone(). A UserUpdated broadcast, received only while the screen is resumed,
 * closes it with RESULT_OK.
 */
package ua.lormelor.lormelor.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import api.ApiClient;
import api.ApiErrors;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.utg.prostotv.mobile.R;

import java.util.HashMap;
import java.util.Map;

import logging.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ua.lormelor.common.models.APIError;
import ua.lormelor.lormelor.views.WidgetEnterPhoneCode;

import app.media.FeatureGate;
import app.media.LocaleHelper;

/**
 * Password reset screen in email or phone mode, chosen once from the "is_phone" extra. Email mode
 * closes after the server accepts the request. Phone mode asks for a code and opens
 * NewPasswordLormelorActivity with the returned token.
 */
public class ForgotLormelorActivity extends AppCompatActivity {
    /**
     * View fields are filled by ButterKnife.bind in onCreate through
     * ForgotLormelorActivity_ViewBinding, and stay null until that call.
     */
    @BindView(R.id.input_email)
    EditText _emailText;
    @BindView(R.id.input_phone)
    MaskedEditText _phoneText;
    @BindView(R.id.btn_forgot)
    Button _forgotButton;
    @BindView(R.id.hint)
    TextView _hint;
    @BindView(R.id.root_view)
    ScrollView _scrollView;

    /**
     * Code-entry overlay; it is null while not shown, created by showPhoneCodeWidget and set back
     * to null when its fade-out ends.
     */
    private WidgetEnterPhoneCode phoneCodeWidget;

    /**
     * Replaced by each showProgress call, and null until the first request.
     */
    ProgressDialog progressDialog;
    /**
     * Set once from the extras; without extras it stays false, so email mode is the default.
     */
    private boolean isPhone = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleHelper before the activity uses it, so resources
        // resolve in the language it applies.
        super.attachBaseContext(LocaleHelper.applyLanguage(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so the inflated layout picks it up.
        if (FeatureGate.isEnabled(this)) {
            setTheme(R.style.AppTheme_NoActionBar_Dark_Night);
        }

        setContentView(R.layout.activity_forgot_lormelor);
        // Binding must come before the listener wiring below, since the view fields are null until
        // this call.
        ButterKnife.bind(this);

        _forgotButton.setOnClickListener(this::onForgotClick);
        // Only the email field gets the Done action; phone mode submits through the button.
        _emailText.setOnEditorActionListener(this::onEditorAction);

        Bundle arg = getIntent().getExtras();
        if (arg != null) {
            this.isPhone = arg.getBoolean("is_phone", false);
            // showPhoneMode runs before the "phone" extra is read, so a non-empty value replaces
            // the preset text while an empty or missing one keeps it.
            if (this.isPhone) {
                showPhoneMode();
                String phone = arg.getString("phone");
                if (phone != null && phone.length() > 0) {
                    _phoneText.setText(phone);
                }
            } else {
                String email = arg.getString("email");
                if (email != null) {
                    _emailText.setText(email);
                    // Places the cursor after the prefilled address.
                    _emailText.setSelection(email.length());
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is registered exactly while the
        // activity is resumed.
        unregisterReceiver(userUpdatedReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("li.prostotv.Broadcast.UserUpdated");
        registerReceiver(userUpdatedReceiver, filter);
    }

    /**
     * Слушатель, на получение информации о юзере.
     */
    private BroadcastReceiver userUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the UserUpdated action is handled; any other action falls through the switch
            // with no effect.
            String action = intent.getAction();
            switch (action) {
                case "li.prostotv.Broadcast.UserUpdated":
                    finishWithResult();
                    break;
            }
        }
    };

    /**
     * Sends the code with the current raw phone. A non-null body counts as success: its "token"
     * value, null if the key is absent, is passed with isPhone to NewPasswordLormelorActivity, and
     * this screen stays open. Retrofit gives a null body for unsuccessful HTTP codes, so those
     * show the HTTP status message.
     */
    private void confirmPhone(String code) {
        final String phone = _phoneText.getRawText();
        Logger.debug("confirmPhone: phone %s", phone);
        HashMap<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("phone", phone);
        ApiClient.confirmPhoneCode(params, new Callback<Map<String, String>>() {
            @Override
            public void onResponse(Call<Map<String, String>> call, Response<Map<String, String>> response) {
                Logger.debug("confirmPhone code %s, message %s", response.code(), response.message());
                Map<String, String> body = response.body();
                if (body != null) {
                    String token = body.get("token");
                    Logger.debug("token received");
                    Intent intent = new Intent(ForgotLormelorActivity.this, NewPasswordLormelorActivity.class);
                    intent.putExtra("token", token);
                    intent.putExtra("is_phone", isPhone);
                    ForgotLormelorActivity.this.startActivity(intent);
                } else {
                    showError(response.message());
                }
            }

            @Override
            public void onFailure(Call<Map<String, String>> call, Throwable t) {
                showError(null);
                Logger.debug("confirmPhone onFailure: %s", t.getLocalizedMessage());
            }
        });
    }

    // Валидируем данные.
    private void submit() {
        // Phone needs at least 12 raw characters; with 11 the field shows an error and no request
        // is sent.
        if (isPhone) {
            if (_phoneText.getRawText().length() < 12) {
                _phoneText.setError(getString(R.string.phone_validation_error));
                return;
            }
            resetPhonePassword();
        } else {
            String email = _emailText.getText().toString();
            // Email must match Patterns.EMAIL_ADDRESS; on a mismatch the error appears on the
            // field and nothing is sent.
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                _emailText.setError(getString(R.string.email_validation_error));
                return;
            }
            resetEmailPassword();
        }
    }

    /**
     * Progress is hidden first so the dialog is dismissed before the activity finishes.
     */
    private void finishWithResult() {
        hideProgress();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Fades the overlay out over 250 ms and only then detaches it from its parent; the field is
     * checked again in the end callback since it may have been cleared while the animation ran.
     */
    private void hidePhoneCodeWidget() {
        if (phoneCodeWidget != null) {
            phoneCodeWidget.animate()
                    .alpha(0)
                    .setDuration(250)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (phoneCodeWidget != null) {
                                ((ViewGroup) phoneCodeWidget.getParent()).removeView(phoneCodeWidget);
                            }
                            phoneCodeWidget = null;
                        }
                    })
                    .start();
        }
    }

    /**
     * Re-enables submission; the dialog is dismissed only if showProgress has created one.
     */
    private void hideProgress() {
        _forgotButton.setEnabled(true);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void onForgotClick(View view) {
        submit();
    }

    /**
     * Done on the keyboard is routed through performClick, so it takes the same validation path as
     * a tap.
     */
    private boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if (i == EditorInfo.IME_ACTION_DONE) {
            _forgotButton.performClick();
            return true;
        }
        return false;
    }

    /**
     * Adds details after a colon, e.g. details "User not found" gives the base error text followed
     * by ": User not found"; null details leave the base text alone.
     */
    private void showError(String details) {
        hideProgress();
        String message = getString(R.string.password_reset_error);
        if (details != null) {
            message += ": " + details;
        }
        new com.afollestad.materialdialogs.MaterialDialog.Builder(this)
                .title(R.string.error)
                .content(message)
                .positiveText(R.string.button_ok)
                .show();
    }

    /**
     * Shows progress and hides the keyboard, then posts the raw phone. Only HTTP 200 counts as
     * success and opens the code overlay; any other code is parsed by ApiErrors and shown through
     * showError.
     */
    private void resetPhonePassword() {
        showProgress();
        // Прячем экранную клавиатуру.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        final String phone = _phoneText.getRawText();
        Logger.debug("resetPhone: phone %s", phone);
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        ApiClient.resetPassword(params, new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                int code = response.code();
                if (code == 200) {
                    progressDialog.dismiss();
                    hideProgress();
                    showPhoneCodeWidget();
                } else {
                    // парсим данные ошибки
                    APIError apiError = ApiErrors.parseError(response);
                    showError(apiError.getMessage());
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                showError(null);
                Logger.error("Password reset error: %s", t.getLocalizedMessage());
            }
        });
    }

    /**
     * Swaps the visible input to the phone field, sets the phone hint and presets the field text
     * to "380".
     */
    private void showPhoneMode() {
        _hint.setText(R.string.password_restore_note_phone);
        _emailText.setVisibility(View.GONE);
        _phoneText.setVisibility(View.VISIBLE);
        _phoneText.setText("380");
    }

    /**
     * The overlay is built once and reused while the field is non-null. A submitted code is sent
     * and the overlay fades out at once, without waiting for the reply; cancel only fades it. It
     * is added full screen at alpha 0, then fades in over 250 ms.
     */
    private void showPhoneCodeWidget() {
        if (phoneCodeWidget == null) {
            phoneCodeWidget = new WidgetEnterPhoneCode(this, null);
            phoneCodeWidget.setListener(new WidgetEnterPhoneCode.Listener() {
                @Override
                public void onCancelClick() {
                    Logger.debug("onCancel");
                    hidePhoneCodeWidget();
                }

                @Override
                public void onResendClick() {
                    Logger.debug("onResend");
                }

                @Override
                public void onCodeEntered(String code) {
                    Logger.debug("onOk");
                    confirmPhone(code);
                    hidePhoneCodeWidget();
                }
            });
            phoneCodeWidget.prepare();
        }
        phoneCodeWidget.setAlpha(0);
        addContentView(phoneCodeWidget, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        phoneCodeWidget.animate()
                .alpha(1)
                .setDuration(250)
                .start();
    }

    private void showProgress() {
        //Отключаем кнопку отправки
        _forgotButton.setEnabled(false);
        //Прогресс ожидания ответа от сервера
        progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.dialog_please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Reads the address, hides the keyboard and posts it. On 200 the screen finishes and a toast
     * confirms the instructions were sent; other codes go through ApiErrors to showError, and
     * network failures show the generic error.
     */
    public void resetEmailPassword() {
        showProgress();

        String email = _emailText.getText().toString();

        // Прячем экранную клавиатуру.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);

        ApiClient.resetPassword(params, new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                final int code = response.code();
                if (code == 200) {
                    hideProgress();
                    finish();
                    Toast.makeText(getBaseContext(), R.string.password_reset_instructions_sent_toast, Toast.LENGTH_LONG).show();
                } else {
                    // парсим данные ошибки
                    APIError apiError = ApiErrors.parseError(response);
                    showError(apiError.getMessage());
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                showError(null);
                Logger.error("Password reset error: %s", t.getLocalizedMessage());
            }
        });
    }
}
