/*
 * Runs the sign-in screen. It checks the password and, in phone mode, the phone number, then sends
 * them to ApiClient.login; on success it resets provider, channel and ISP state and saves the
 * returned token. The screen works in email or phone mode, chosen once from the starting intent's
 * "is_phone" extra and held in isPhone. After a successful call the progress dialog stays up, and
 * the activity closes with RESULT_OK only when the user-updated broadcast arrives while that
 * dialog shows, which the receiver can catch only between onResume and onPause. A device-limit
 * reply opens a device list; deleting a device there goes through LormelorDeviceDeleteCallback,
 * which clicks the login button again.
 */
package ua.lormelor.lormelor.activities;

import kotlin.Unit;

import analytics.Analytics;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.LayoutInflaterCompat;
import androidx.core.view.WindowCompat;

import api.ApiClient;
import api.ApiErrors;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mikepenz.iconics.context.IconicsLayoutInflater2;
import com.utg.prostotv.mobile.R;

import app.notification.dialog.DeleteDevicesDialog;

import java.util.HashMap;
import java.util.Map;

import logging.Logger;

import app.media.LoadGate;
import app.media.LocaleHelper;

import app.network.BuildFlags;

import vod.provider.ChannelManager;
import vod.provider.IspManager;
import vod.provider.UserSession;
import vod.provider.VodProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ua.lormelor.common.models.APIError;
import ua.lormelor.common.models.Device;
import ua.lormelor.lormelor.App;

public class LoginLormelorActivity extends AppCompatActivity {

    @BindView(R.id.input_email_layout)
    TextInputLayout _emailTextLayout;
    @BindView(R.id.input_email)
    EditText _emailText;
    @BindView(R.id.input_phone)
    MaskedEditText _phoneText;
    @BindView(R.id.input_password)
    EditText _passwordText;
    @BindView(R.id.btn_login)
    Button _loginButton;
    @BindView(R.id.link_forgot)
    TextView _forgotLink;
    @BindView(R.id.link_signup)
    TextView _signupLink;
    @BindView(R.id.root_view)
    ScrollView _scrollView;
    @BindView(R.id.logo)
    ImageView _logo;

    /**
     * Static, so it is shared by all instances; the no-argument constructor ties it to the looper
     * of the thread that loads the class.
     */
    private static final Handler handler = new Handler();

    /**
     * Built lazily by setLoading and reused for later requests; it stays null until the first
     * submit, which is why the receiver checks for null.
     */
    ProgressDialog progressDialog;
    /**
     * Fixed in onCreate from the "is_phone" extra; it picks the input shown, the login parameter
     * key and the extras passed to the sign-up and reset screens.
     */
    private boolean isPhone = false;

    private final BroadcastReceiver userUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "li.prostotv.Broadcast.UserUpdated":
                    // Acts only while a request is in flight, since setLoading(false) dismisses
                    // the dialog, so a broadcast reaching an idle screen does not close it.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        dismissAndFinish();
                    }
                    break;
            }
        }
    };

    private void submitLogin() {
        String password = _passwordText.getText().toString();
        // Needs at least six characters: "abc12" (5) puts an error on the field and stops, while
        // "abc123" (6) passes.
        if( password.isEmpty() || (password.length() < 6) ){
            _passwordText.setError(getString(R.string.password_validation_at_least_six));
            return;
        }
        if( isPhone ){
            // The raw text leaves out the mask's formatting, so only typed characters count; the
            // "380" prefill from showPhoneMode is 3 long and fails, while 380 followed by nine
            // more digits reaches 12 and passes.
            String phone = _phoneText.getRawText();
            if( phone.length() < 12 ){
                _phoneText.setError(getString(R.string.phone_validation_error));
                return;
            }
            loginWithPhone();
        }else {
            loginWithEmail();
        }
    }

    private void initSession(){
        // Every reset below uses this context, which carries the chosen language.
        Context context = LocaleHelper.applyLanguage(this);
        // Clears provider, channel and ISP state left from before this login, then updates
        // readiness.
        VodProvider.clearAndUpdate(context);
        ChannelManager.clear();
        IspManager.clearIsp();
        App.updateReadiness();
        // With a user already loaded the token is refreshed, otherwise IspManager is started;
        // login() calls this before saveJwt, so the check sees the state from before the new token
        // is stored.
        if( UserSession.getUser() != null ) {
            UserSession.refreshToken(context);
        } else {
            IspManager.start(context);
        }
    }

    private void dismissAndFinish() {
        // Only reached from the receiver, which has already checked that progressDialog is
        // non-null and showing.
        progressDialog.dismiss();
        setResult(RESULT_OK);
        finish();
    }

    private void onLoginClick(View view) {
        submitLogin();
    }

    private void onSignUpClick(View view) {
        Intent intent = new Intent(getApplicationContext(), RegisterLormelorActivity.class);
        String email = _emailText.getText().toString();
        // The current raw phone or email is handed to the sign-up screen, and this activity
        // finishes right after starting it.
        if( isPhone ){
            intent.putExtra("is_phone", true);
            intent.putExtra("phone", _phoneText.getRawText());
        }else {
            intent.putExtra("email", email);
        }
        startActivityForResult(intent, 1);
        finish();
    }

    private void onForgotClick(View view) {
        Intent intent = new Intent(getApplicationContext(), ForgotLormelorActivity.class);
        String email = _emailText.getText().toString();
        // "is_phone" and "email" are always sent, even in phone mode; the raw phone is added only
        // in phone mode.
        intent.putExtra("is_phone", isPhone);
        intent.putExtra("email", email);
        if( isPhone ){
            intent.putExtra("phone", _phoneText.getRawText());
        }
        startActivity(intent);
    }

    private boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // The keyboard's Done key on the password field goes through the login button, so it gets
        // the same checks as a tap.
        if (i == EditorInfo.IME_ACTION_DONE) {
            _loginButton.performClick();
            return true;
        }
        return false;
    }

    private void scrollToBottom() {
        // smoothScrollTo clamps to the scrollable range, so passing the full measured height lands
        // at the bottom.
        _scrollView.smoothScrollTo(0, _scrollView.getMeasuredHeight());
    }

    private void onLayoutChanged(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Skips a layout pass whose four new bounds are all zero; any other pass schedules a
        // scroll 200 ms later, which reads the measured height at that moment.
        if (left == 0 && top == 0 && right == 0 && bottom == 0) {
            return;
        }
        handler.postDelayed(() -> scrollToBottom(), 200);
    }

    /**
     * Runs when a device is picked from the limit dialog. It deletes that device with the token
     * carried in the error, and LormelorDeviceDeleteCallback re-submits the login on success.
     */
    private Unit retryWithDevice(DeleteDevicesDialog dialog, APIError error, Device device) {
        dialog.dismiss();
        setLoading(true);
        ApiClient.deleteDevice(error.getToken(), device.getUuid(), new LormelorDeviceDeleteCallback(this, error));
        // Returns null in place of a Unit value for the Kotlin function type of the listener.
        return null;
    }

    void setLoading(boolean isLoading) {
        if (isLoading) {
            _loginButton.setEnabled(false);
            // One dialog is built on first use and shown again later; it can't be cancelled by the
            // user, so it stays up until setLoading(false) or dismissAndFinish dismisses it.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(getString(R.string.please_wait));
                progressDialog.setCancelable(false);
            }
            progressDialog.show();
        } else {
            // Re-enables the button even if no dialog was ever built.
            _loginButton.setEnabled(true);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    private void loginWithEmail() {
        String email = _emailText.getText().toString();
        String password = _passwordText.getText().toString();
        Logger.debug("loginWithEmail: login %s", email);
        HashMap<String, String> params = new HashMap<>();
        // The email goes under the "login" key, while loginWithPhone uses "phone"; both add
        // "password".
        params.put("login", email);
        params.put("password", password);
        login(params);
    }

    private void loginWithPhone() {
        String phone = _phoneText.getRawText();
        String password = _passwordText.getText().toString();
        Logger.debug("loginWithPhone: phone %s", phone);
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", password);
        login(params);
    }

    private void showLoginError(String message) {
        String errorText = getString(R.string.login_error);
        // A null message, as onFailure passes, shows only the base string; otherwise the text
        // becomes base + ": " + message, e.g. a base of "Login error" and a message "m" give
        // "Login error: m".
        if( message != null ) {
            errorText += ": " + message;
        }
        new MaterialDialog.Builder(this).title(R.string.error).content(errorText).positiveText(R.string.button_ok).show();
        // Clears the stored session, with the second argument true, and ends the loading state so
        // the button can be pressed again.
        UserSession.clearSession(this, true);
        setLoading(false);
    }

    private void showPhoneMode(){
        // Does nothing in email mode; in phone mode onCreate may overwrite the "380" prefill with
        // a phone passed in the extras.
        if( !isPhone ) return;
        _emailTextLayout.setVisibility(View.GONE);
        _phoneText.setVisibility(View.VISIBLE);
        _phoneText.setText("380");
    }

    void showDeviceLimit(APIError error) {
        // Loading stops before the dialog is built; with no device list in the error, the method
        // returns without showing anything and leaves only the re-enabled login button.
        setLoading(false);
        DeleteDevicesDialog dialog = new DeleteDevicesDialog(this);
        if( error.getDevices() == null ) {
            return;
        }
        // The error is captured so that the chosen device is deleted with the token it carries.
        dialog.showDevices(error.getMessage(), error.getDevices(), device -> retryWithDevice(dialog, error, device));
        dialog.show();
    }

    public void login(HashMap<String, String> params) {
        setLoading(true);
        // Hides the soft keyboard from whichever view has focus, if any.
        final View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        ApiClient.login(params, new Callback<Map<String, String>>() {
            @Override
            public void onResponse(Call<Map<String, String>> call, Response<Map<String, String>> response) {
                Logger.debug("login onResponse messae %s, code %s", response.message(), response.code());
                final Map<String, String> body = response.body();
                if (body != null) {
                    // A non-null body counts as success; the "token" entry is saved after
                    // initSession, and the dialog stays up until the user-updated broadcast
                    // finishes the activity.
                    String jwt = body.get("token");
                    initSession();
                    UserSession.saveJwt(LoginLormelorActivity.this, jwt);
                    FirebaseAnalytics.getInstance(LoginLormelorActivity.this).logEvent("fb_mobile_authorization", null);
                    Analytics.getInstance(LoginLormelorActivity.this).logEvent("fb_mobile_authorization");
                } else {
                    APIError errors = ApiErrors.parseError(response);
                    // A device-limit status leads to the device dialog; any other error shows its
                    // message and clears the session.
                    if (ApiErrors.isDeviceLimitReached(errors.getStatus())) {
                        showDeviceLimit(errors);
                    } else {
                        showLoginError(errors.getMessage());
                    }
                }
                // LoadGate.startGlobal runs on every reply, success or error, and onFailure calls
                // it too.
                LoadGate.startGlobal();
            }

            @Override
            public void onFailure(Call<Map<String, String>> call, Throwable t) {
                showLoginError(null);
                Logger.error("Login error: %s", t.getLocalizedMessage());
                LoadGate.startGlobal();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.applyLanguage(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The Iconics inflater factory must be installed before super.onCreate, because a
        // LayoutInflater accepts a factory only once and AppCompat sets its own during onCreate.
        LayoutInflaterCompat.setFactory2(getLayoutInflater(), new IconicsLayoutInflater2(getDelegate()));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_lormelor);
        // Fills the @BindView fields through LoginLormelorActivity_ViewBinding; it must follow
        // setContentView so the views exist.
        ButterKnife.bind(this);
        // Lets the content draw behind the system bars.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            isPhone = bundle.getBoolean("is_phone", false);
        }

        _loginButton.setOnClickListener(this::onLoginClick);
        _signupLink.setOnClickListener(this::onSignUpClick);
        // The sign-up link is offered only in phone mode.
        if( !isPhone ) {
            _signupLink.setVisibility(View.GONE);
        }
        _forgotLink.setOnClickListener(this::onForgotClick);
        _passwordText.setOnEditorActionListener(this::onEditorAction);
        _scrollView.addOnLayoutChangeListener(this::onLayoutChanged);
        // Extras prefill the field for the current mode; an empty phone keeps the prefix set by
        // showPhoneMode, and the email cursor is placed at the end of the text.
        if( bundle != null ) {
            if( isPhone ){
                showPhoneMode();
                String phone = bundle.getString("phone");
                if( phone != null && phone.length() > 0 ) {
                    _phoneText.setText(phone);
                }
            }else {
                String email = bundle.getString("email");
                if (email != null) {
                    _emailText.setText(email);
                    _emailText.setSelection(email.length());
                }
            }
        }
        // With BuildFlags.LOGGING set, the logo keeps its space but is invisible and the forgot
        // link is removed.
        if (BuildFlags.LOGGING) {
            _logo.setVisibility(View.INVISIBLE);
            _forgotLink.setVisibility(View.GONE);
        }
        ActionBar actionBar = getSupportActionBar();
        if( actionBar != null ){
            actionBar.setDisplayHomeAsUpEnabled(true);
            ColorDrawable drawable = new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark));
            actionBar.setBackgroundDrawable(drawable);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without setting a result.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the receiver is active only while the
        // screen is in the foreground and a broadcast sent while paused is not delivered to it.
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
