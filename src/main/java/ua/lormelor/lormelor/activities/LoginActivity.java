/*
 * Login screen that turns a Google sign-in (or a Facebook one, when its button is shown) into a
 * server session, or hands off to LoginLormelorActivity for login or phone. A social sign-in goes
 * through Firebase, then a forced Firebase ID token refresh, then verifyFirebaseToken; the
 * verified value that call returns is posted to postAuthVerified, and a JWT reply is saved before
 * goToMainScreen resets cached providers. A 404 offers to bind an existing account or register a
 * new one. A device-limit reply opens DeleteDevicesDialog, whose deletion retries the same step
 * through DeviceDeleteCallback. showProgress and hideProgress bracket the requests and pause or
 * restart LoadGate, and the screen closes when the user-updated broadcast arrives.
 */
package ua.lormelor.lormelor.activities;

import kotlin.Unit;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.LayoutInflaterCompat;
import androidx.preference.PreferenceManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.mikepenz.iconics.context.IconicsLayoutInflater2;
import com.utg.prostotv.mobile.R;

import app.media.LoadGate;
import app.media.LocaleHelper;
import app.network.BuildFlags;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import vod.provider.ChannelManager;
import vod.provider.IspManager;
import vod.provider.UserSession;
import vod.provider.VodProvider;

import logging.Logger;
import api.ApiClient;
import api.ApiErrors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ua.lormelor.common.models.APIError;
import ua.lormelor.common.models.Device;
import ua.lormelor.common.models.FirebaseVerifyResponse;
import ua.lormelor.lormelor.App;

import dialogs.BindAccountDialog;
import app.notification.dialog.DeleteDevicesDialog;

public class LoginActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {
    /**
     * Facebook callback manager, created in setupFacebookLogin; onActivityResult forwards to it
     * every result whose request code is neither REQ_LOGIN nor RC_SIGN_IN.
     */
    CallbackManager callbackManager;

    /**
     * Holds only the most recently created progress dialog; showProgress replaces it on each call
     * and hideProgress dismisses this one.
     */
    ProgressDialog progressDialog;
    FirebaseAuth firebaseAuth;
    GoogleSignInClient googleSignInClient;

    /**
     * Request code for LoginLormelorActivity; a RESULT_OK reply to it closes this screen too.
     */
    static final int REQ_LOGIN = 1;
    /**
     * Request code for the Google sign-in intent, which onActivityResult routes to the Firebase
     * step.
     */
    private static final int RC_SIGN_IN = 9001;

    @BindView(R.id.description)
    TextView _textDescription;
    @BindView(R.id.login_facebook)
    View _loginFacebook;
    @BindView(R.id.login_google)
    View _loginGoogle;
    @BindView(R.id.login_lormelor)
    View _loginLormelor;
    @BindView(R.id.login_phone)
    View _loginPhone;
    @BindView(R.id.eula_text)
    TextView _eulaTextView;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the app's chosen language before anything is inflated, so
        // resources resolve in that locale.
        super.attachBaseContext(LocaleHelper.applyLanguage(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 or a cancelled result skips all routing and only removes the spinner, so
        // backing out of a sign-in screen leaves no progress dialog behind.
        if(requestCode != 0 && resultCode != RESULT_CANCELED ) {
            if (requestCode == REQ_LOGIN) {
                if (resultCode == RESULT_OK) {
                    finish();
                }
            } else if (requestCode == RC_SIGN_IN) {
                Task<GoogleSignInAccount> task =
                        GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    // getResult throws ApiException when Google reports a failed sign-in, and the
                    // catch turns that into the auth error dialog.
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    if (account != null) {
                        firebaseSignInWithGoogle(account.getIdToken());
                    }
                } catch (ApiException e) {
                    Logger.error(e, "Google sign in failed ");
                    hideProgress();
                    showGoogleAuthError(null);
                }
            } else {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            hideProgress();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The Iconics inflater factory must be installed before super.onCreate, because a
        // LayoutInflater accepts only one factory and AppCompat installs its own during onCreate.
        LayoutInflaterCompat.setFactory2(getLayoutInflater(), new IconicsLayoutInflater2(getDelegate()));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        // Binding must come before the setup calls below, which attach listeners to the bound
        // views.
        ButterKnife.bind(this);
        PreferenceManager.getDefaultSharedPreferences(this);

        firebaseAuth = FirebaseAuth.getInstance();

        setupFacebookLogin();
        setupGoogleLogin();
        setupLormelorLogin();
        setupPhoneLogin();

        _eulaTextView.setOnClickListener(this::onEulaClick);

        // An optional msg extra is shown above the login buttons; with no extras or no msg, the
        // description view is hidden.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String msg = extras.getString("msg");
            if (msg != null) {
                _textDescription.setText(msg);
                _textDescription.setVisibility(View.VISIBLE);
            } else {
                _textDescription.setVisibility(View.GONE);
            }
        } else {
            _textDescription.setVisibility(View.GONE);
        }

        // Google login is hidden in debug builds, and the Facebook button is always hidden, so its
        // click handler cannot fire from this layout.
        if (BuildFlags.DEBUG) {
            _loginGoogle.setVisibility(View.GONE);
        }
        _loginFacebook.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the receiver is active only while the
        // screen is in the foreground.
        unregisterReceiver(userUpdatedReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("li.prostotv.Broadcast.UserUpdated");
        // Registered on every resume because onPause removes it.
        registerReceiver(userUpdatedReceiver, iFilter);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * The success branches of the auth calls save a JWT and call goToMainScreen without hiding the
     * spinner. This receiver hides it when the user-updated broadcast arrives, reports RESULT_OK
     * to the caller, restarts LoadGate and finishes.
     */
    private BroadcastReceiver userUpdatedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            switch (action) {
                case "li.prostotv.Broadcast.UserUpdated":
                    hideProgress();
                    LoginActivity.this.setResult(RESULT_OK);
                    LoadGate.startGlobal();

                    finish();
                    break;
            }
        }
    };

    private void goToMainScreen() {
        // One locale-applied context is reused for every call below.
        Context applied = LocaleHelper.applyLanguage(this);
        // Cached provider, channel and ISP state is cleared first, and only then is readiness
        // updated.
        VodProvider.clearAndUpdate(applied);
        ChannelManager.clear();
        IspManager.clearIsp();
        App.updateReadiness();
        // Without a saved user, IspManager.start runs in place of the token refresh.
        if (UserSession.getUser() != null) {
            // If already saved user - update token
            UserSession.refreshToken(applied);
        } else {
            IspManager.start(applied);
        }
    }

    private void firebaseSignInWithGoogle(String idToken) {
        // The Google ID token requested in setupGoogleLogin becomes the Firebase credential; the
        // second argument, an access token, is not needed.
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        // Success moves on to fetching a Firebase ID token; failure hides the
                        // spinner and shows the generic Google error.
                        if (task.isSuccessful()) {
                            Logger.debug("signInWithCredential:success");
                            fetchFirebaseIdToken();
                        } else {
                            Logger.error(task.getException(), "signInWithCredential:failure");
                            hideProgress();
                            showGoogleAuthError(null);
                        }
                    }
                });
    }

    private void firebaseSignInWithFacebook(AccessToken token) {
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Logger.debug("signInWithCredential:success");
                            fetchFirebaseIdToken();
                        } else {
                            Exception exception = task.getException();
                            // Only a Firebase account that already exists under another provider
                            // gets the explanatory dialog; every other failure ends in the
                            // login-failed toast.
                            if (exception instanceof FirebaseAuthException) {
                                FirebaseAuthException e = (FirebaseAuthException) exception;
                                if (e == null || !e.getErrorCode().equals("ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL")) {
                                    Logger.error(task.getException(), "signInWithCredential:failure");
                                    hideProgress();
                                    showLoginFailedToast();
                                } else {
                                    Logger.debug("ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL");
                                    hideProgress();
                                    showSignInFailedDialog();
                                }
                            }  else {
                                hideProgress();
                                showLoginFailedToast();
                            }
                        }
                    }
                });
    }

    private void fetchFirebaseIdToken() {
        // Does nothing when Firebase has no current user. Passing true forces a fresh token
        // instead of a cached one before it is sent to the server.
        if (firebaseAuth.getCurrentUser() != null) {
            firebaseAuth.getCurrentUser().getIdToken(true)
                    .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                        @Override
                        public void onComplete(Task<GetTokenResult> task) {
                            // A successful task can still carry a null result, so both are checked
                            // before the token is passed on.
                            if (task.isSuccessful() && task.getResult() != null) {
                                String token = task.getResult().getToken();
                                Logger.debug(" TOKEN received");
                                verifyFirebaseToken(token);
                            } else {
                                Logger.error(task.getException(), "handleToken:failure");
                                hideProgress();
                                showGoogleAuthError(null);
                            }
                        }
                    });
        }
    }

    final void hideProgress() {
        // Dialog and LoadGate work is skipped once the activity is gone. isDestroyed exists only
        // from API 17, so older devices fall back to isFinishing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (isDestroyed()) return;
        } else {
            if (isFinishing()) return;
        }

        // A finishing activity still reaches LoadGate.startGlobal even though its dialog is left
        // alone.
        if (progressDialog != null && !isFinishing()) {
            progressDialog.dismiss();
        }
        // Reverses the LoadGate.cancelGlobal done in showProgress.
        LoadGate.startGlobal();
    }

    private void setupFacebookLogin() {
        Logger.debug("initFacebookButton");
        // The manager must exist before registerCallback and before onActivityResult forwards
        // results to it.
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {
                Logger.debug("facebook:onCancel");
                hideProgress();
                showLoginFailedToast();
            }

            @Override
            public void onError(FacebookException e) {
                Logger.error(e, "facebook:onError");
                hideProgress();
                showLoginFailedToast();
            }

            @Override
            public void onSuccess(LoginResult result) {
                Logger.debug("facebook:onSuccess");
                // Cancel and error both end with the login-failed toast; only success continues,
                // into the Firebase step.
                firebaseSignInWithFacebook(result.getAccessToken());
            }
        });
        _loginFacebook.setOnClickListener(this::onFacebookClick);
    }

    private void setupGoogleLogin() {
        Logger.debug("initGoogleButton");
        // requestIdToken with the web client id makes the returned account carry the ID token that
        // firebaseSignInWithGoogle needs.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);

        // A previously signed-in Google account is signed out, so the next click starts a fresh
        // sign-in instead of reusing it.
        GoogleSignInAccount lastSignedAccount = GoogleSignIn.getLastSignedInAccount(this);
        if (lastSignedAccount != null) {
            googleSignInClient.signOut();
        }
        _loginGoogle.setOnClickListener(this::onGoogleClick);
    }

    private void setupPhoneLogin() {
        _loginPhone.setOnClickListener(this::onPhoneClick);
    }

    private void setupLormelorLogin() {
        _loginLormelor.setOnClickListener(this::onLormelorClick);
    }

    private void onFacebookClick(View v) {
        showProgress();
        // Progress is shown before the SDK login starts; its callbacks or onActivityResult hide it
        // again.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    private void onGoogleClick(View v) {
        showProgress();
        Intent signInIntent = googleSignInClient.getSignInIntent();
        // The result comes back to onActivityResult under RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * The is_phone extra is the only difference from onLormelorClick. Both launches are followed by
     * finish(), so LoginLormelorActivity replaces this screen.
     */
    private void onPhoneClick(View v) {
        Intent i = new Intent(this, LoginLormelorActivity.class);
        i.putExtra("is_phone", true);
        startActivityForResult(i, REQ_LOGIN);
        finish();
    }

    private void onLormelorClick(View v) {
        Intent i = new Intent(this, LoginLormelorActivity.class);
        startActivityForResult(i, REQ_LOGIN);
        finish();
    }

    private void onEulaClick(View v) {
        App.openEula(this);
    }

    // Returns null as the result expected by the dialog's device callback
    private Unit deleteDeviceAndRetry(DeleteDevicesDialog dialog, APIError error,
                                      String verified, String verifiedRegistration, Device device) {
        dialog.dismiss();
        showProgress();
        // The device-limit error supplies the auth token for the delete call and the chosen device
        // supplies the uuid. DeviceDeleteCallback then retries whichever step failed.
        ApiClient.deleteDevice(error.getToken(), device.getUuid(), new DeviceDeleteCallback(this, verified, verifiedRegistration, error));
        return null;
    }

    private void onBindConfirm(String verified, MaterialDialog materialDialog, DialogAction dialogAction) {
        // Binding an existing account starts from the login dialog, whose submit runs bindAccount.
        showLoginDialog(verified);
    }

    private void onSignUpConfirm(String verified, MaterialDialog materialDialog, DialogAction dialogAction) {
        // Signing up registers the same verified value as a new user.
        registerVerifiedUser(verified);
    }

    final void registerVerifiedUser(String verified) {
        // Reached from the unknown-contact dialog and from DeviceDeleteCallback after a deletion.
        showProgress();
        Logger.debug("postAuthRegisterVerified %s", verified);
        Map<String, String> data = new HashMap<>();
        data.put("verified", verified);
        ApiClient.postAuthRegisterVerified(data, new Callback<Map<String, String>>() {
            @Override
            public void onFailure(Call<Map<String, String>> call, Throwable t) {
                Logger.failure(t, "postAuthRegisterVerified onFailure");
                showLoginFailedToast();
            }

            @Override
            public void onResponse(Call<Map<String, String>> call, Response<Map<String, String>> response) {
                Map<String, String> body = response.body();
                // Success needs both a 2xx code and a body. The JWT is saved before goToMainScreen
                // runs its UserSession check.
                if (response.isSuccessful() && body != null) {
                    String token = body.get("token");
                    UserSession.saveJwt(LoginActivity.this, token);
                    goToMainScreen();

                    FirebaseAnalytics.getInstance(LoginActivity.this).logEvent("fb_mobile_registration", null);
                    AppEventsLogger.newLogger(LoginActivity.this).logEvent("fb_mobile_registration");
                } else if (ApiErrors.isDeviceLimitReached(response.code())) {
                    APIError error = ApiErrors.parseError(response);
                    showDeviceLimitDialog(error, null, verified);
                } else {
                    APIError error = ApiErrors.parseError(response);
                    showErrorMessage(error.getMessage());
                }
            }
        });
    }

    final void verifyAuthorizedUser(String verified) {
        // Reached from verifyFirebaseToken, bindAccount and DeviceDeleteCallback; unlike
        // registerVerifiedUser, it shows no spinner of its own.
        Logger.debug("postAuthVerified %s", verified);
        Map<String, String> data = new HashMap<>();
        data.put("verified", verified);
        ApiClient.postAuthVerified(data, new Callback<Map<String, String>>() {
            @Override
            public void onFailure(Call<Map<String, String>> call, Throwable t) {
                Logger.failure(t, "postAuthVerified onFailure");
                showLoginFailedToast();
            }

            @Override
            public void onResponse(Call<Map<String, String>> call, Response<Map<String, String>> response) {
                Map<String, String> body = response.body();
                if (response.isSuccessful() && body != null) {
                    String token = body.get("token");
                    UserSession.saveJwt(LoginActivity.this, token);

                    FirebaseAnalytics.getInstance(LoginActivity.this).logEvent("fb_mobile_authorization", null);
                    AppEventsLogger.newLogger(LoginActivity.this).logEvent("fb_mobile_authorization");

                    goToMainScreen();

                } else {
                    APIError error = ApiErrors.parseError(response);
                    // The parsed status picks the branch. 404 means the verified contact has no
                    // account yet, a device-limit status opens the deletion dialog keyed by
                    // verified, and anything else shows the server message in the Google error
                    // dialog.
                    if (error.getStatus() == 404) {
                        showUnknownContactDialog(verified);
                    } else if (ApiErrors.isDeviceLimitReached(error.getStatus())) {
                        showDeviceLimitDialog(error, verified, null);
                    } else {
                        showGoogleAuthError(error.getMessage());
                    }
                }
            }
        });
    }

    private void bindAccount(String verified, String login, String password) {
        showProgress();
        Map<String, String> data = new HashMap<>();
        data.put("verified", verified);
        data.put("login", login);
        data.put("password", password);

        ApiClient.postVerifyBind(data, new Callback<Void>() {
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Logger.failure(t, "postVerifyBind onFailure");
                showLoginFailedToast();
            }

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Logger.debug("postVerifyBind code %s", response.code());
                // Only 201 counts as a successful bind, after which the same verified value is
                // logged in.
                if (response.code() == 201) {
                    verifyAuthorizedUser(verified);
                } else {
                    APIError error = ApiErrors.parseError(response);
                    // A non-empty server message gets a dialog whose Retry reopens the login
                    // dialog; an empty message gets the generic toast.
                    if (error.getMessage().length() > 0) {
                        new MaterialDialog.Builder(LoginActivity.this)
                                .title(R.string.login_failed_toast)
                                .content(error.getMessage())
                                .onPositive((dialog, which) -> retryBind(verified, dialog, which))
                                .positiveText(R.string.retry)
                                .negativeText(R.string.button_cancel)
                                .show();
                    } else {
                        showLoginFailedToast();
                    }
                }
            }

            private void retryBind(String verified, MaterialDialog dialog, DialogAction which) {
                showLoginDialog(verified);
            }
        });
    }

    private void showLoginDialog(String verified) {
        // The spinner is hidden before the bind dialog opens; bindAccount shows a new one when the
        // user submits.
        hideProgress();
        BindAccountDialog.Listener listener = new BindAccountDialog.Listener() {
            @Override
            public void onSubmit(String login, String password) {
                bindAccount(verified, login, password);
            }
        };

        BindAccountDialog dialog = new BindAccountDialog(this, listener);
        dialog.show();
    }

    final void showDeviceLimitDialog(APIError error, String verified, String verifiedRegistration) {
        hideProgress();
        DeleteDevicesDialog dialog = new DeleteDevicesDialog(this);

        // With no device list in the error, nothing is shown after the spinner is hidden.
        if (error.getDevices() != null) {
            dialog.showDevices(error.getMessage(), error.getDevices(),
                    (Device device) -> deleteDeviceAndRetry(dialog, error, verified, verifiedRegistration, device));
            dialog.show();
        }
    }

    private void showLoginFailedToast() {
        hideProgress();
        Toast.makeText(getBaseContext(), R.string.login_failed_toast, Toast.LENGTH_LONG).show();
    }

    private void showErrorMessage(String message) {
        hideProgress();
        // A null or empty message falls back to the generic toast; anything else is shown in a
        // dialog.
        if (message == null || message.isEmpty()) {
            Toast.makeText(getBaseContext(), R.string.login_failed_toast, Toast.LENGTH_LONG).show();
        } else {
            new MaterialDialog.Builder(this)
                    .title(R.string.login_failed_toast)
                    .content(message)
                    .positiveText(R.string.button_ok)
                    .show();
        }
    }

    private void showSignInFailedDialog() {
        new MaterialDialog.Builder(this)
                .title(getString(R.string.sing_in_failed))
                .content(getString(R.string.sing_in_failed_message))
                .positiveColorRes(R.color.primary)
                .positiveText(getString(R.string.button_ok))
                .show();
    }

    private void showGoogleAuthError(String message) {
        String msg = getString(R.string.google_auth_error);
        if (message != null) {
            // A server message is appended after a blank line; for example, a message of Invalid
            // code yields the base text, an empty line, then Invalid code.
            msg += "\n\n" + message;
        }
        new MaterialDialog.Builder(this)
                .title(R.string.login_failed_toast)
                .content(msg)
                .positiveText(R.string.button_ok)
                .show();
    }

    private void showProgress() {
        // Pauses LoadGate while a request runs; hideProgress restarts it.
        LoadGate.cancelGlobal();
        progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.please_wait));
        // Not cancelable, so the user cannot dismiss it; only hideProgress removes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void showUnknownContactDialog(String verified) {
        hideProgress();
        // Positive binds to an existing account and negative registers a new one, both with the
        // same verified value.
        new MaterialDialog.Builder(this)
                .title(R.string.unknown_contact_title)
                .content(R.string.unknown_contact_message)
                .positiveText(R.string.unknown_contact_confirm)
                .negativeText(R.string.unknown_contact_sing_up)
                .onPositive((dialog, which) -> onBindConfirm(verified, dialog, which))
                .onNegative((dialog, which) -> onSignUpConfirm(verified, dialog, which))
                .show();
    }

    private void verifyFirebaseToken(String code) {
        Logger.debug("verifyFirebaseToken");

        HashMap<String, String> data = new HashMap<>();
        // The Firebase ID token is posted under the key code.
        data.put("code", code);

        ApiClient.verifyFirebaseToken(data, new Callback<FirebaseVerifyResponse>() {
            @Override
            public void onFailure(Call<FirebaseVerifyResponse> call, Throwable t) {
                Logger.failure(t, "verifyFirebaseToken onFailure");
                showLoginFailedToast();
            }

            @Override
            public void onResponse(Call<FirebaseVerifyResponse> call, Response<FirebaseVerifyResponse> response) {
                Logger.debug("verifyFirebaseToken: %s", response.body());

                FirebaseVerifyResponse body = response.body();

                if (response.isSuccessful() && body != null) {
                    // ttl is only logged; the verified value from the reply is what continues into
                    // verifyAuthorizedUser.
                    long ttl = body.getTtl();
                    String verified = body.getData().getVerified();
                    Logger.debug("ttl %s", ttl);
                    Logger.debug("verified %s", verified);
                    verifyAuthorizedUser(verified);
                } else {
                    APIError error = ApiErrors.parseError(response);
                    showGoogleAuthError(error.getMessage());
                }
            }
        });
    }
}
