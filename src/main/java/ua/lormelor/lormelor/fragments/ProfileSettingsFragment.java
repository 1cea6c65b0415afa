/*
 * Builds a profile screen of preferences from the user held in UserSession: read-only rows for id,
 * contact details and balance, then clickable rows for refresh, subscriptions, devices, promo code
 * and sign out. The subscriptions and promo code rows first check for a logged-in user and
 * otherwise show a login dialog. That dialog's positive button opens profile selection when a
 * stored profile exists, or the login screen when none does. Sign out asks for confirmation, then
 * clears the session, signs out of Firebase and finishes the host activity.
 */
package ua.lormelor.lormelor.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceViewHolder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.utg.prostotv.mobile.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mikepenz.iconics.IconicsDrawable;
import logging.Logger;
import vod.provider.UserSession;

import ua.lormelor.common.models.User;
import ua.lormelor.lormelor.activities.BundlesActivity;
import ua.lormelor.lormelor.activities.LoginActivity;
import ua.lormelor.lormelor.activities.ProfileActivity;
import ua.lormelor.lormelor.activities.SelectUserProfileActivity;
import ua.lormelor.lormelor.activities.UsePromoCodeActivity;

/*
Shows the user's profile, balance and account actions
 */
public class ProfileSettingsFragment extends PreferenceFragmentCompat {
    /**
     * One listener serves both buttons, and onLogoutConfirmed tells them apart by the which
     * argument, so pressing No only closes the dialog.
     */
    private void showLogoutDialog() {
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            onLogoutConfirmed(dialog, which);
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.dialog_confirm_logout)
                .setPositiveButton(R.string.button_yes, listener)
                .setNegativeButton(R.string.button_no, listener);
        builder.create().show();
    }

    private void onLogoutConfirmed(DialogInterface dialog, int which) {
        // BUTTON_POSITIVE is a static DialogInterface constant read through the instance. Only Yes
        // proceeds: the session is cleared, then Firebase signs out, then the host activity is
        // finished.
        if (which == dialog.BUTTON_POSITIVE) {
            Logger.log("Sing Out");
            UserSession.logout(getActivity());
            FirebaseAuth.getInstance().signOut();
            getActivity().finish();
        }
    }

    /**
     * Requires the host to be a ProfileActivity, which does the actual refresh. Each click handler
     * here returns false, so the click is not reported as consumed and the preference framework
     * goes on with its default handling.
     */
    private boolean onRefreshClicked(Preference preference) {
        ((ProfileActivity) requireActivity()).refreshProfile();
        return false;
    }

    private boolean onSubscriptionsClicked(Preference preference) {
        openBundles();
        return false;
    }

    private boolean onDevicesClicked(Preference preference) {
        showInfoDialog();
        return false;
    }

    private boolean onPromocodeClicked(Context context, Preference preference) {
        openPromocodeInput(context);
        return false;
    }

    private boolean onSignOutClicked(Preference preference) {
        showLogoutDialog();
        return false;
    }

    /**
     * The dialog and button arguments are not read; this runs only for the positive button.
     */
    private void onLoginDialogConfirmed(MaterialDialog dialog, DialogAction which) {
        openUserSelectionOrLogin();
    }

    private void onPromocodeLoginDialogConfirmed(MaterialDialog dialog, DialogAction which) {
        // Make user login
        openUserSelectionOrLogin();
    }

    /**
     * The devices list is shown through this fragment's child fragment manager, with no tag.
     */
    private void showInfoDialog() {
        DevicesFragment devicesFragment = new DevicesFragment();
        devicesFragment.show(getChildFragmentManager(), null);
    }

    /**
     * The context comes from the preference manager, captured in onCreatePreferences, rather than
     * from getContext.
     */
    private void openPromocodeInput(Context context) {
        if (UserSession.getUser() != null) {
            startActivity(new Intent(context, UsePromoCodeActivity.class));
        } else {
            showLoginToPromocodeDialog();
        }
    }

    private void openBundles() {
        if (UserSession.getUser() != null) {
            startActivity(new Intent(getContext(), BundlesActivity.class));
        } else {
            showLoginToSubscribeDialog();
        }
    }

    /**
     * A stored profile sends the user to profile selection; otherwise they go to the full login
     * screen.
     */
    public void openUserSelectionOrLogin() {
        if (UserSession.getStoredProfile(getContext()) != null) {
            startActivity(new Intent(getContext(), SelectUserProfileActivity.class));
        } else {
            startActivity(new Intent(getContext(), LoginActivity.class));
        }
    }

    /**
     * The icon is a 24dp person glyph. Only the positive button has a callback, so cancel just
     * closes the dialog.
     */
    public void showLoginToSubscribeDialog() {
        IconicsDrawable placeholder = new IconicsDrawable(getContext())
                .icon(GoogleMaterial.Icon.gmd_person)
                .color(ContextCompat.getColor(getContext(), R.color.iconInFavorites))
                .sizeDp(24);
        new MaterialDialog.Builder(getContext())
                .title(getString(R.string.auth_to_subscribe_dialog_title))
                .icon(placeholder)
                .content(getString(R.string.auth_to_use_subscribe))
                .positiveColorRes(R.color.primary).negativeColorRes(R.color.md_grey_400)
                .positiveText(getString(R.string.login_action_button)).onPositive((decl, which) -> {
            onLoginDialogConfirmed(decl, which);
        })
                .negativeText(getString(R.string.cancel_button))
                .show();
    }

    /**
     * Same dialog as showLoginToSubscribeDialog, with the same title, but with promo code text and
     * its own confirm handler.
     */
    public void showLoginToPromocodeDialog() {
        IconicsDrawable placeholder = new IconicsDrawable(getContext())
                .icon(GoogleMaterial.Icon.gmd_person)
                .color(ContextCompat.getColor(getContext(), R.color.iconInFavorites))
                .sizeDp(24);
        new MaterialDialog.Builder(getContext())
                .title(getString(R.string.auth_to_subscribe_dialog_title))
                .icon(placeholder)
                .content(getString(R.string.auth_to_use_promocode))
                .positiveColorRes(R.color.primary).negativeColorRes(R.color.md_grey_400)
                .positiveText(getString(R.string.login_action_button)).onPositive((decl, which) -> {
            onPromocodeLoginDialogConfirmed(decl, which);
        })
                .negativeText(getString(R.string.cancel_button))
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the title is set again whenever this fragment comes back to the
        // foreground.
        requireActivity().setTitle(R.string.profile);
    }

    /**
     * Builds a fresh screen from the current user on every call. With no user the method returns
     * before setPreferenceScreen, so no screen is set.
     */
    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        // The preference manager's context is used for every row and is also captured by the promo
        // code click handler.
        Context context = getPreferenceManager().getContext();
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);
        User user = UserSession.getUser();
        if (user == null) {
            // With no user the host activity is closed instead of showing an empty profile.
            requireActivity().finish();
            return;
        } else {
            // ID
            Preference id = new Preference(context);
            id.setKey("user_id");
            id.setTitle(getString(R.string.profile_user_id));
            // Inactive users get their status appended in red. Example: id 1234 with a
            // six-character status gives an 11-character text, and the span covers indexes 4 to
            // 11, which is the space plus the status.
            if (user.isActive) {
                id.setSummary(String.valueOf(user.id));
            } else {
                String text = String.valueOf(user.id) + " " + user.status;
                SpannableString summary = new SpannableString(text);
                summary.setSpan(new ForegroundColorSpan(Color.RED), String.valueOf(user.id).length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                id.setSummary(summary);
            }
            screen.addPreference(id);
            // Avatar
            if (user.avatar != null && !user.avatar.isEmpty()) {
                // The image loads asynchronously, so the id row first appears without an icon and
                // gets the circle-cropped avatar in onResourceReady. The empty onLoadCleared
                // leaves any icon already set in place.
                Glide.with(context).load(user.avatar).centerCrop().apply(RequestOptions.circleCropTransform()).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }

                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        id.setIcon(resource);
                    }
                });
            }

            // Name
            if (user.name != null && !user.name.isEmpty()) {
                Preference name = new Preference(context);
                name.setKey("user_name");
                name.setTitle(getString(R.string.profile_user_name));
                name.setSummary(user.name);
                screen.addPreference(name);
            }
            // Email
            if (user.email != null && !user.email.isEmpty()) {
                Preference email = new Preference(context);
                email.setKey("user_email");
                email.setTitle(getString(R.string.profile_user_email));
                email.setSummary(user.email);
                screen.addPreference(email);
            }

            // Phone
            if (user.phone != null && !user.phone.isEmpty()) {
                Preference phone = new Preference(context);
                phone.setKey("user_phone");
                phone.setTitle(getString(R.string.profile_user_phone));
                phone.setSummary(user.phone);
                screen.addPreference(phone);
            }

            // Balance
            Preference balance = new Preference(context);
            balance.setKey("balance");
            balance.setTitle(R.string.profile_balance);
            balance.setSummary(String.valueOf(user.balance));
            screen.addPreference(balance);

            // Refresh
            Preference refresh = new Preference(context);
            refresh.setKey("user_refresh");
            refresh.setTitle(R.string.refresh);
            // Nothing in this class looks rows up by key; the keys are only assigned.
            refresh.setOnPreferenceClickListener((pref) -> onRefreshClicked(pref));
            screen.addPreference(refresh);

            // Subscriptions
            Preference subscriptions = new Preference(context) {
                @Override
                public void onBindViewHolder(PreferenceViewHolder holder) {
                    super.onBindViewHolder(holder);
                    holder.setDividerAllowedAbove(true);
                }
            };
            subscriptions.setKey("user_sunbscriptions");
            subscriptions.setTitle(getString(R.string.profile_manage_subscriptions));
            subscriptions.setOnPreferenceClickListener((pref) -> onSubscriptionsClicked(pref));
            screen.addPreference(subscriptions);

            // Devices
            Preference devices = new Preference(context);
            devices.setKey("user_devices");
            devices.setTitle(R.string.my_devices);
            devices.setOnPreferenceClickListener((pref) -> onDevicesClicked(pref));
            screen.addPreference(devices);

            // Promocode
            Preference profiles = new Preference(context);
            profiles.setKey("user_promocode");
            profiles.setTitle(getString(R.string.promocode_input_hint));
            profiles.setOnPreferenceClickListener((pref) -> onPromocodeClicked(context, pref));
            screen.addPreference(profiles);

            // Sign Out
            Preference signOut = new Preference(context) {
                @Override
                public void onBindViewHolder(PreferenceViewHolder holder) {
                    super.onBindViewHolder(holder);
                    holder.setDividerAllowedAbove(true);
                }
            };
            signOut.setKey("user_signout");
            signOut.setTitle(getString(R.string.signout_button));
            signOut.setOnPreferenceClickListener((pref) -> onSignOutClicked(pref));
            screen.addPreference(signOut);
        }
        // Replaces whatever screen was set before with the newly built one.
        setPreferenceScreen(screen);
    }
}
