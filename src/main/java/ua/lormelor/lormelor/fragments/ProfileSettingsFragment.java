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

import icons.PlaceholderDrawable;
import imageoptions.ImageOptions;
import images.ImageLoader;
import imagetargets.ImageTarget;
import imagetransitions.ImageTransition;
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
     * One listener serves both buttons; onLogoutConfirmed acts only on the positive one, so "No"
     * just closes the dialog.
     */
    private void showLogoutDialog() {
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            onLogoutConfirmed(dialog, which);
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.d(R.string.dialog_confirm_logout)
                .setPositiveButton(R.string.button_yes, listener)
                .setNegativeButton(R.string.button_no, listener);
        builder.create().show();
    }

    /**
     * Any button other than positive does nothing here.
     */
    private void onLogoutConfirmed(DialogInterface dialog, int which) {
        if (which == dialog.BUTTON_POSITIVE) {
            Logger.log("Sing Out");
            UserSession.logout(getActivity());
            FirebaseAuth.getInstance().g();
            getActivity().finish();
        }
    }

    private boolean onRefreshClicked(Preference preference) {
        ((ProfileActivity) requireActivity()).refreshUser();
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

    private void onLoginDialogConfirmed(MaterialDialog dialog, DialogAction which) {
        openUserSelectionOrLogin();
    }

    private void onPromocodeLoginDialogConfirmed(MaterialDialog dialog, DialogAction which) {
        // Make user login
        openUserSelectionOrLogin();
    }

    private void showInfoDialog() {
        DevicesFragment devicesFragment = new DevicesFragment();
        devicesFragment.E2(getChildFragmentManager(), null);
    }

    /**
     * Opening promo code input needs a signed-in user; otherwise a login prompt is shown instead.
     */
    private void openPromocodeInput(Context context) {
        if (UserSession.getUser() != null) {
            startActivity(new Intent(context, UsePromoCodeActivity.class));
        } else {
            showLoginToPromocodeDialog();
        }
    }

    /**
     * Bundles need a signed-in user too; without one the subscribe login prompt is shown.
     */
    private void openBundles() {
        if (UserSession.getUser() != null) {
            startActivity(new Intent(getContext(), BundlesActivity.class));
        } else {
            showLoginToSubscribeDialog();
        }
    }

    /**
     * A stored profile leads to profile selection; with none, the full login screen opens.
     */
    public void openUserSelectionOrLogin() {
        if (UserSession.getStoredProfile(getContext()) != null) {
            startActivity(new Intent(getContext(), SelectUserProfileActivity.class));
        } else {
            startActivity(new Intent(getContext(), LoginActivity.class));
        }
    }

    /**
     * Differs from showLoginToPromocodeDialog only in body text and confirm handler; both use the
     * subscribe title.
     */
    public void showLoginToSubscribeDialog() {
        PlaceholderDrawable placeholder = new PlaceholderDrawable(getContext())
                .icon(GoogleMaterial.Icon.gmd_person)
                .color(ContextCompat.c(getContext(), R.color.iconInFavorites))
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

    public void showLoginToPromocodeDialog() {
        PlaceholderDrawable placeholder = new PlaceholderDrawable(getContext())
                .icon(GoogleMaterial.Icon.gmd_person)
                .color(ContextCompat.c(getContext(), R.color.iconInFavorites))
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
        requireActivity().setTitle(R.string.profile);
    }

    /**
     * Builds a fresh screen from the current user on every call. With no user the method returns
     * before D2, so no screen is set.
     */
    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        Context context = getPreferenceManager().c();
        PreferenceScreen screen = getPreferenceManager().a(context);
        User user = UserSession.getUser();
        if (user == null) {
            requireActivity().finish();
            return;
        } else {
            // ID
            Preference id = new Preference(context);
            id.z0("user_id");
            id.J0(getString(R.string.profile_user_id));
            if (user.isActive) {
                id.G0(String.valueOf(user.id));
            } else {
                // Example: id 42 with status "blocked" gives "42 blocked"; the red span runs from
                // index 2 to 10, covering the space and the status, while the id keeps the default
                // colour.
                String text = String.valueOf(user.id) + " " + user.status;
                SpannableString summary = new SpannableString(text);
                summary.setSpan(new ForegroundColorSpan(Color.RED), String.valueOf(user.id).length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                id.G0(summary);
            }
            screen.Q0(id);
            // Avatar
            if (user.avatar != null && !user.avatar.isEmpty()) {
                // Loads asynchronously; the icon appears on the id row only once the image is
                // ready. onLoadCleared is empty, so an icon already set stays.
                ImageLoader.with(context).load(user.avatar).centerCrop().apply(ImageOptions.circleCrop()).into(new ImageTarget<Drawable>() {
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }

                    @Override
                    public void onResourceReady(Drawable resource, ImageTransition<? super Drawable> transition) {
                        id.x0(resource);
                    }
                });
            }

            // Name
            if (user.name != null && !user.name.isEmpty()) {
                Preference name = new Preference(context);
                name.z0("user_name");
                name.J0(getString(R.string.profile_user_name));
                name.G0(user.name);
                screen.Q0(name);
            }
            // Email
            if (user.email != null && !user.email.isEmpty()) {
                Preference email = new Preference(context);
                email.z0("user_email");
                email.J0(getString(R.string.profile_user_email));
                email.G0(user.email);
                screen.Q0(email);
            }

            // Phone
            if (user.phone != null && !user.phone.isEmpty()) {
                Preference phone = new Preference(context);
                phone.z0("user_phone");
                phone.J0(getString(R.string.profile_user_phone));
                phone.G0(user.phone);
                screen.Q0(phone);
            }

            // Balance
            Preference balance = new Preference(context);
            balance.z0("balance");
            balance.I0(R.string.profile_balance);
            balance.G0(String.valueOf(user.balance));
            screen.Q0(balance);

            // Refresh
            Preference refresh = new Preference(context);
            refresh.z0("user_refresh");
            refresh.I0(R.string.refresh);
            refresh.C0((pref) -> onRefreshClicked(pref));
            screen.Q0(refresh);

            // Subscriptions
            Preference subscriptions = new Preference(context) {
                @Override
                public void Y(PreferenceViewHolder holder) {
                    super.Y(holder);
                    holder.U(true);
                }
            };
            subscriptions.z0("user_sunbscriptions");
            subscriptions.J0(getString(R.string.profile_manage_subscriptions));
            subscriptions.C0((pref) -> onSubscriptionsClicked(pref));
            screen.Q0(subscriptions);

            // Devices
            Preference devices = new Preference(context);
            devices.z0("user_devices");
            devices.I0(R.string.my_devices);
            devices.C0((pref) -> onDevicesClicked(pref));
            screen.Q0(devices);

            // Promocode
            Preference profiles = new Preference(context);
            profiles.z0("user_promocode");
            profiles.J0(getString(R.string.promocode_input_hint));
            // The builder's context is captured here and later used to start UsePromoCodeActivity.
            profiles.C0((pref) -> onPromocodeClicked(context, pref));
            screen.Q0(profiles);

            // Sign Out
            Preference signOut = new Preference(context) {
                @Override
                public void Y(PreferenceViewHolder holder) {
                    super.Y(holder);
                    holder.U(true);
                }
            };
            signOut.z0("user_signout");
            signOut.J0(getString(R.string.signout_button));
            signOut.C0((pref) -> onSignOutClicked(pref));
            screen.Q0(signOut);
        }
        setPreferenceScreen(screen);
    }
}
