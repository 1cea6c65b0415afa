/*
 * Lets the user type a promo code and submits it to the API behind a blocking wait dialog. The Use
 * button and the keyboard's Done action both lead to usePromoCode, which rejects empty input,
 * disables the button and calls ApiClient.applyPromoCode. A response body means success: plans are
 * refreshed and the activity finishes with RESULT_OK. An unauthorized reply refreshes the session
 * token and retries, and other status codes map to specific messages or a contact-support dialog,
 * with the button re-enabled so the user can try again.
 */
package ua.lormelor.lormelor.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.utg.prostotv.mobile.R;

import app.media.LocaleHelper;

import logging.Logger;

import api.ApiClient;
import api.ApiErrors;

import vod.provider.PlansCache;
import vod.provider.UserSession;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ua.lormelor.common.models.APIError;
import ua.lormelor.common.models.PromoCodeResponse;

import app.notification.dialog.ContactSupportDialog;

public class UsePromoCodeActivity extends AppCompatActivity
{
    @BindView(R.id.input_promo)
    EditText _promoText;

    @BindView(R.id.btn_use)
    Button _useButton;

    ProgressDialog progressDialog;

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // The locale is applied to the base context so every resource this activity loads uses the
        // chosen language.
        super.attachBaseContext(LocaleHelper.applyLanguage(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_promo_code);
        ButterKnife.bind(this);

        _useButton.setOnClickListener(view -> {
            onUseClicked(view);
        });

        _promoText.setOnEditorActionListener((view, actionId, event) -> {
            // Returns true only for Done, which consumes the action; other actions keep default
            // handling.
            return onPromoEditorAction(view, actionId, event);
        });

        setTitle(R.string.promocode_input_hint);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark)));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only called after usePromoCode has created progressDialog.
     */
    private void onPromoActivated()
    {
        progressDialog.dismiss();
        setResult(RESULT_OK);
        finish();
    }

    private void onUseClicked(View view)
    {
        usePromoCode();
    }

    private boolean onPromoEditorAction(TextView view, int id, KeyEvent event)
    {
        if (id == EditorInfo.IME_ACTION_DONE) {
            // performClick goes through the same listener as a tap, so both paths run
            // usePromoCode.
            this._useButton.performClick();
            return true;
        }
        return false;
    }

    private void showErrorDialog(String message, int code)
    {
        ContactSupportDialog dialog = new ContactSupportDialog();
        dialog.setMessageData(message, code, "/promocode", "Promocode");
        dialog.show(getSupportFragmentManager(), null);
    }

    private void refreshUserAfterPromo()
    {
        // After a successful refresh the whole request is repeated with the new token; a failed
        // refresh ends with the generic promo error.
        UserSession.refreshToken(this, new UserSession.SessionCallback() {
            @Override
            public void onRefreshed() {
                if (getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                    usePromoCode();
                }
            }

            @Override
            public void onError(APIError error) {
                if (getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                    showError(R.string.promocode_error);
                }
            }
        });
    }

    public void showError(int messageId)
    {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        new MaterialDialog.Builder(this)
                .title(R.string.promocode_error_title)
                .content(messageId)
                .positiveText(R.string.button_ok)
                .show();
        _useButton.setEnabled(true);
    }

    public void usePromoCode()
    {
        // TextUtils.isEmpty checks only for zero length, so input made of spaces passes and is
        // sent to the server.
        if (!isPromoInputValid()) {
            showError(R.string.promocode_not_found);
            return;
        }

        _useButton.setEnabled(false);

        // Any earlier dialog, for example from the attempt before a token refresh, is dismissed
        // before a new one replaces it.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.dialog_please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();

        String promo = _promoText.getText().toString();

        // Hides the soft keyboard so error dialogs are not obscured.
        View focusedView = this.getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }

        ApiClient.applyPromoCode(promo, new Callback<PromoCodeResponse>()
        {
            @Override
            public void onResponse(@NonNull Call<PromoCodeResponse> call, @NonNull Response<PromoCodeResponse> response)
            {
                PromoCodeResponse item = response.body();
                // Retrofit gives a body only for successful responses, so a non-null body is
                // treated as an activated code.
                if (item != null) {
                    Logger.log("PromoCodeResponse response: " + item.message);
                    Toast.makeText(getBaseContext(), item.message, Toast.LENGTH_LONG).show();
                    PlansCache.updatePlans(UsePromoCodeActivity.this);
                    onPromoActivated();
                    return;
                }

                if (ApiErrors.isUnauthorized(response)) {
                    refreshUserAfterPromo();
                    return;
                }

                Logger.log("PromoCodeResponse error1");

                int messageId;
                // Known codes choose a message: 403 used, 404 not found, 406 and 409 unacceptable,
                // 429 too many requests.
                switch (response.code()) {
                    case 403:
                        messageId = R.string.promocode_used;
                        break;

                    case 404:
                        messageId = R.string.promocode_not_found;
                        break;

                    case 406:
                    case 409:
                        messageId = R.string.promocode_unacceptably;
                        break;

                    case 429:
                        messageId = R.string.promocode_to_many_request;
                        break;

                    default:
                        messageId = R.string.promocode_error;
                        // When the error body parses, the server's message and status go to the
                        // contact-support dialog instead of the generic message.
                        APIError error = ApiErrors.parseError(response);
                        if (error != null) {
                            progressDialog.dismiss();
                            _useButton.setEnabled(true);
                            showErrorDialog(error.getMessage(), error.getStatus());
                            return;
                        }
                }

                showError(messageId);
            }

            @Override
            public void onFailure(@NonNull Call<PromoCodeResponse> call, @NonNull Throwable t)
            {
                Logger.log("PromoCodeResponse error2");
                // A failure without a message shows nothing.
                progressDialog.dismiss();
                // The button is enabled again so the user can retry after a network failure.
                _useButton.setEnabled(true);
                // A failure with no message closes the wait dialog silently.
                if (t.getMessage() != null) {
                    showErrorDialog(t.getMessage(), 0);
                }
            }
        });
    }

    public boolean isPromoInputValid()
    {
        // True when the field holds at least one character.
        return !TextUtils.isEmpty(this._promoText.getText().toString());
    }
}
