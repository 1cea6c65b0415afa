/*
 * Lists the current user's subscriptions as preferences and lets the user turn off automatic
 * payment on recurrent ones. Tapping a recurrent row shows its expiry, then a yes/no confirmation,
 * then an API cancel call behind a blocking progress dialog. On success UserSession is asked to
 * update the user. The user-updated broadcast, received while the view exists, rebuilds the list
 * and hides the progress dialog. An unauthorized response refreshes the token and repeats the
 * cancel, and reloadAfterDialog coordinates the success dialog with the broadcast.
 */
package ua.lormelor.lormelor.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceViewHolder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.utg.prostotv.mobile.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import api.ApiClient;
import api.ApiErrors;
import logging.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vod.provider.UserSession;

import ua.lormelor.common.models.APIError;
import ua.lormelor.common.models.User;
import ua.lormelor.common.models.plans.Subscription;

public class SubscriptionsFragment extends PreferenceFragmentCompat {
    /**
     * At most one progress dialog is held; showProgressDialog hides any previous one before
     * creating a new one.
     */
    private ProgressDialog progressDialog;
    /**
     * Set false once the success dialog is shown and true when the broadcast arrives. If OK is
     * pressed while it is still false, the progress dialog reappears until the broadcast hides it;
     * if the broadcast came first, OK just closes.
     */
    private boolean reloadAfterDialog = true;
    /**
     * Created in populateSubscriptions, so showSubscriptionDetails depends on the list having been
     * built at least once.
     */
    private DateFormat dateFormat;
    private BroadcastReceiver userUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again here even though the receiver is registered only for
            // this action.
            if (intent != null
                    && intent.getAction() != null &&
                    intent.getAction().equals("li.prostotv.Broadcast.UserUpdated")) {
                reloadAfterDialog = true;
                populateSubscriptions();
                hideProgressDialog();
            }
        }
    };

    private void cancelSubscription(Subscription subscription) {
        showProgressDialog();
        // The progress dialog is shown before the call and hidden first in every callback path.
        // Only code 200 counts as success, so any other code that is not unauthorized goes to the
        // error dialog.
        ApiClient.cancelSubscription(subscription.getId(), new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                hideProgressDialog();
                if (response.code() == 200) {
                    Logger.log("onNegative true");
                    new MaterialDialog.Builder(requireContext())
                            .title(R.string.successful)
                            .content(R.string.subscription_autopay_disabled)
                            .positiveText(R.string.button_ok)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog decl, DialogAction which) {
                                    if (!reloadAfterDialog) {
                                        showProgressDialog();
                                    }
                                }
                            })
                            .show();
                    // Cleared after the dialog is shown but before updateUser starts, so a later
                    // broadcast sets it back to true.
                    reloadAfterDialog = false;
                    // Update user
                    UserSession.updateUser(requireContext());
                } else if (ApiErrors.isUnauthorized(response)) {
                    // A refreshed token leads to a full new cancelSubscription call, with its own
                    // progress dialog.
                    cancelSubscriptionAfterLogin(subscription);
                } else {
                    Logger.log("onNegative false");
                    showErrorDialog(subscription);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Logger.log("onNegative false");
                hideProgressDialog();
                showErrorDialog(subscription);
            }
        });
    }

    private void showSubscriptionDetails(Context context, Subscription subscription) {
        String expiryDate = dateFormat.format(subscription.getExpiresAt());
        new MaterialDialog.Builder(context)
                .title(subscription.getName())
                .content(String.format(getString(R.string.subscriptoin_details_body), expiryDate))
                .positiveColorRes(R.color.md_grey_400).negativeColorRes(R.color.primary)
                .positiveText(R.string.button_ok)
                .negativeText(R.string.button_cancel_subscription)
                .onNegative((decl, which) -> confirmCancelSubscription(context, subscription, decl, which))
                .show();
    }

    /**
     * The same generic error is shown for any failing response code and for network failures.
     */
    private void showErrorDialog(Subscription subscription) {
        new MaterialDialog.Builder(requireContext())
                .title(getString(R.string.error))
                .content(R.string.error_try_later_text)
                .positiveText(R.string.button_ok)
                .show();
    }

    /**
     * A recurrent subscription gets a second line, for example its expiry title followed by a
     * newline and the automatic payment note.
     */
    private String getSubscriptionExpiryText(Subscription subscription) {
        String expiry = subscription.getExpiresAtTitle();
        if (subscription.isRecurrent()) {
            return expiry + '\n' + getString(R.string.automatic_payment_emabled);
        }
        return expiry;
    }

    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The field is nulled even when there was nothing to dismiss, so a later show starts from
        // a clean state.
        progressDialog = null;
    }

    private void onCancelConfirmed(Subscription subscription, MaterialDialog dialog,
                                   DialogAction which) {
        cancelSubscription(subscription);
    }

    /**
     * A second confirmation step; only Yes has a callback, and No just closes the dialog.
     */
    private void confirmCancelSubscription(Context context, Subscription subscription, MaterialDialog dialog, DialogAction which) {
        new MaterialDialog.Builder(context)
                .title(getString(R.string.are_you_sure_title))
                .positiveText(R.string.button_yes)
                .negativeText(R.string.button_no)
                .onPositive((decl, w) -> {
                    onCancelConfirmed(subscription, decl, w);
                })
                .show();
    }

    /**
     * Non-recurrent subscriptions only get an information dialog, with no way to cancel.
     */
    private boolean onSubscriptionClicked(Subscription subscription, Context context, Preference preference) {
        if (subscription.isRecurrent()) {
            showSubscriptionDetails(context, subscription);
        } else {
            new MaterialDialog.Builder(requireContext())
                    .content(R.string.subscription_not_recurrent)
                    .positiveText(R.string.button_ok)
                    .show();
        }
        return false;
    }

    private void registerUserUpdateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("li.prostotv.Broadcast.UserUpdated");
        // Registered on the activity and paired with unregisterUserUpdateReceiver in
        // onDestroyView.
        requireActivity().registerReceiver(userUpdateReceiver, filter);
    }

    private void showProgressDialog() {
        hideProgressDialog();
        progressDialog = new ProgressDialog(requireContext(), R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.dialog_please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void cancelSubscriptionAfterLogin(Subscription subscription) {
        // onError does nothing, and the progress dialog was already hidden in onResponse, so a
        // failed refresh ends the flow. The lifecycle check stops the retry once the fragment is
        // destroyed.
        UserSession.refreshToken(requireActivity(), new UserSession.SessionCallback() {
            @Override
            public void onRefreshed() {
                if (SubscriptionsFragment.this.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                    cancelSubscription(subscription);
                }
            }

            @Override
            public void onError(APIError error) {

            }
        });
    }

    private void unregisterUserUpdateReceiver() {
        // Catches any exception, for example when the receiver is not registered or
        // requireActivity throws because the fragment is detached.
        try {
            requireActivity().unregisterReceiver(userUpdateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // The receiver is unregistered and the progress dialog dismissed before the view is torn
        // down.
        unregisterUserUpdateReceiver();
        hideProgressDialog();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view,
                   Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering here ties broadcasts to the view's lifetime, so list rebuilds happen only
        // while a view exists.
        registerUserUpdateReceiver();
    }

    /**
     * Rebuilds the whole screen on every call. The date format uses the default locale, with a
     * medium date and a short time.
     */
    private void populateSubscriptions() {
        Context context = getPreferenceManager().getContext();
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(context);
        dateFormat = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        // Subscriptions
        User user = UserSession.getUser();
        if (user != null) {
            ArrayList<Subscription> subscriptions = user.getSubscriptions();
            // With a null or empty list no category is added and, if getActivity() is non-null, back is
            // pressed. An empty root is still set below, as it is for a null user.
            if (subscriptions != null && subscriptions.size() > 0) {
                PreferenceCategory activeSubscriptionsCategory = new PreferenceCategory(context);
                activeSubscriptionsCategory.setTitle(getString(R.string.profile_your_active_subscriptions_category));
                root.addPreference(activeSubscriptionsCategory);
                // Each subscription becomes a row keyed by its id, and the click listener captures
                // that subscription.
                for (Subscription subscription : subscriptions) {
                    Preference sub = new Preference(context) {
                        @Override
                        public void onBindViewHolder(PreferenceViewHolder holder) {
                            super.onBindViewHolder(holder);
                            // Every row allows a divider below it, which separates the entries in
                            // the list.
                            holder.setDividerAllowedBelow(true);
                        }
                    };
                    sub.setKey(String.valueOf(subscription.getId()));
                    sub.setTitle(subscription.getName());
                    sub.setSummary(getSubscriptionExpiryText(subscription));
                    sub.setOnPreferenceClickListener((pref) -> onSubscriptionClicked(subscription, context, pref));
                    activeSubscriptionsCategory.addPreference(sub);
                }
            } else {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        }
        setPreferenceScreen(root);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        // The first build; later rebuilds come from the user-updated broadcast.
        populateSubscriptions();
    }
}
