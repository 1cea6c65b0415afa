/*
 * A support and settings screen that builds its preferences from R.xml.settings and fills their
 * summaries from the ISP Support and Application data held by IspManager, falling back to string
 * resources when that data is absent. Click listeners turn preferences into intents for a browser,
 * app store, mail app, dialer or the clipboard, or into dialogs. While the screen is resumed it
 * listens to shared-preference changes to handle a four-character parental PIN, the adult-channel
 * filter and language switching. Clearing all data resets the ISP and channel state and then
 * restarts either the user session or ISP detection before reloading VOD content.
 */
package ua.lormelor.lormelor.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.utg.prostotv.mobile.R;

import app.media.LocaleHelper;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

import vod.provider.IspManager;
import vod.provider.ChannelManager;
import vod.provider.UserSession;
import vod.provider.VodProvider;
import api.ApiClient;
import api.ApiHeaders;

import ua.lormelor.common.models.Application;
import ua.lormelor.common.models.prosto.Support;
import ua.lormelor.common.models.prosto.SupportContact;
import ua.lormelor.lormelor.App;
import ua.lormelor.lormelor.activities.SpeedTestActivity;
import ua.lormelor.lormelor.activities.WebViewActivity;

import app.notification.dialog.ContactSupportDialog;
import dialogs.ProductDialog;
import info.AppInfo;

public class SupportSettingsFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Left empty because the screen is inflated in onCreate with addPreferencesFromResource
     * instead of here.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the calls below, which look preferences up by key in this resource;
        // populateSupportInfo uses keys such as version, facebook, website, support, phone, uuid,
        // eula, rate and clear directly.
        addPreferencesFromResource(R.xml.settings);

        updatePinPreference();
        updatePipPreference();
        populateSupportInfo();
        bindExtraClickListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so onSharedPreferenceChanged only fires while the
        // screen is in the foreground.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Drops cached ISP and channel state, then rebuilds: a logged-in user gets a token refresh,
     * otherwise ISP detection starts again. Either way the VOD cache is cleared and filters
     * refreshed afterwards.
     */
    public void clearAllData() {
        Logger.log("dropData");
        // Prefers a context carrying the chosen app language; the plain fragment context is the
        // fallback when none is returned.
        Context context = LocaleHelper.applyLanguage(requireContext());
        if (context == null) {
            context = requireContext();
        }

        // The API language header is set before any request is restarted below, so those requests
        // use the current locale.
        ApiHeaders.setLanguage(LocaleHelper.getLanguageCode(requireContext()));
        IspManager.clearIsp();
        ChannelManager.clear();

        App.updateReadiness();
        if (UserSession.getUser() != null) {
            UserSession.refreshToken(context);
        } else {
            IspManager.start(context);
        }

        Toast.makeText(requireContext(), R.string.successful, Toast.LENGTH_SHORT).show();
        VodProvider.clearAndUpdate(context);
        VodProvider.refreshFilters();
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Fills the info preferences, preferring the loaded Support data over the defaults.
     */
    private void populateSupportInfo() {

        // Version
        try {
            // Builds a summary like "2.1 (45)" from versionName and versionCode; if the package
            // lookup fails the stack trace is printed and the summary is left as it is.
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);

            String version = info.versionName;
            int code = info.versionCode;

            findPreference("version").setSummary(version + " (" + code + ")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String fbUrl = getString(R.string.facebook_lormelor_link);
        String siteUrl = getString(R.string.website_lormelor_link);
        String email = getString(R.string.support_email_address);
        // Both start empty so the loop can tell the first contact from later ones, which are
        // appended after a newline.
        String emails = "";
        String phone = "";

        Support support = IspManager.getSupport();
        if (support != null) {
            if (support.getFacebook() != null && !support.getFacebook().isEmpty()) {
                fbUrl = support.getFacebook();
            }

            if (support.getSite() != null && !support.getSite().isEmpty()) {
                siteUrl = support.getSite();
            }


            // Only contacts of type "email" or "phone" are used; others are skipped. For example,
            // email contacts A then B give emails = "A\nB".
            if (support.getContacts() != null) {
                for (SupportContact contact : support.getContacts()) {
                    if (contact.getType().equals("email")) {
                        if (emails.isEmpty()) {
                            emails = contact.getValue();
                        } else {
                            emails += "\n" + contact.getValue();
                        }
                    }

                    if (contact.getType().equals("phone")) {
                        if (phone.isEmpty()) {
                            phone = contact.getValue();
                        } else {
                            phone += "\n" + contact.getValue();
                        }
                    }

                }
            }

        }


        // The email resource is kept only when no email contacts were found; the phone falls back
        // to a fixed string in the same way.
        if (!emails.isEmpty()) {
            email = emails;
        }

        if (phone.isEmpty()) {
            phone = "0800 000 000";
        }

        // Facebook
        Preference fb = findPreference("facebook");
        fb.setSummary(fbUrl);
        // Copied into final locals because fbUrl and siteUrl are reassigned above, and a lambda
        // may only capture effectively final variables.
        final String url = fbUrl;
        fb.setOnPreferenceClickListener(preference -> openFacebook(url, preference));

        // Site
        Preference site = findPreference("website");
        site.setSummary(siteUrl);
        final String websiteUrl = siteUrl;
        site.setOnPreferenceClickListener(preference -> openWebsite(websiteUrl, preference));

        // Email
        Preference send = findPreference("support");
        // The summary doubles as the recipient list: sendSupportEmail reads it back and splits it
        // on newlines.
        send.setSummary(email);
        send.setOnPreferenceClickListener(this::sendSupportEmail);

        // Phone
        Preference call = findPreference("phone");
        // Only the summary shows these numbers; the click handler gathers the phone contacts again
        // itself.
        call.setSummary(phone);
        call.setOnPreferenceClickListener(this::onPhoneClicked);

        // UUID
        final String uuid = Settings.Secure.getString(requireContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        Preference uuidPreference = findPreference("uuid");
        uuidPreference.setSummary(uuid);
        uuidPreference.setOnPreferenceClickListener(preference -> copyUuid(uuid, preference));

        // Application info
        Application appInfo = IspManager.getApplication();
        // IP and geo summaries are only set once application info has been loaded; otherwise they
        // keep whatever the XML defines.
        if (appInfo != null) {
            findPreference("ip_address").setSummary(appInfo.getIp());
            findPreference("geo").setSummary(appInfo.getGeo());
        }

        // EULA
        findPreference("eula").setOnPreferenceClickListener(this::openEula);

        // Rate
        findPreference("rate").setOnPreferenceClickListener(this::onRateClicked);

        // Clear all data
        findPreference("clear").setOnPreferenceClickListener(this::onClearDataClicked);
    }

    private boolean onRateClicked(Preference preference) {
        rateApp();
        return true;
    }

    private boolean openEula(Preference preference) {
        // The EULA page address is the API base URL joined with a relative path from resources,
        // opened in the in-app web view with a title.
        Intent i = new Intent(requireActivity(), WebViewActivity.class);
        i.putExtra("url", ApiClient.getBaseUrl() + getString(R.string.prostotv_eula_url));
        i.putExtra("title", getString(R.string.eula_title));
        startActivity(i);
        return true;
    }

    /**
     * Puts the ID on the clipboard as plain text labelled "UUID" and confirms with a toast.
     */
    private boolean copyUuid(String uuid, Preference preference) {
        ClipboardManager clipboardManager = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("UUID", uuid);
        clipboardManager.setPrimaryClip(clip);

        Toast.makeText(requireContext(), R.string.copied, Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * Tries the market: scheme first; when no installed app handles it, ActivityNotFoundException
     * falls back to the Play Store web page for the same package name.
     */
    private void rateApp() {
        String pkgName = getContext().getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + pkgName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName)));
        }
    }

    /**
     * ACTION_SENDTO with mailto: data limits the chooser to email apps. A summary of "A\nB"
     * becomes recipients ["A", "B"]; the subject is one space and the body starts with the device
     * info followed by two blank lines.
     */
    private boolean sendSupportEmail(Preference preference) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, preference.getSummary().toString().split("\n"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, " ");
        emailIntent.putExtra(Intent.EXTRA_TEXT, buildDeviceInfo() + "\n\n");
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.setData(Uri.parse("mailto:"));

        Intent sendIntent = Intent.createChooser(emailIntent, getActivity().getString(R.string.email_support));

        startActivity(sendIntent);

        return true;
    }

    private boolean onPhoneClicked(Preference preference) {
        showSupportPhoneDialog();
        return true;
    }

    private boolean openWebsite(String url, Preference preference) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        return true;
    }

    private boolean openFacebook(String url, Preference preference) {
        startActivity(createOpenUrlIntent(getActivity().getPackageManager(), url));
        return true;
    }

    private boolean onClearDataClicked(Preference preference) {
        clearAllData();
        return true;
    }

    public static Intent createOpenUrlIntent(PackageManager pm, String url) {
        Uri uri = Uri.parse(url);
        try {
            if (pm.getApplicationInfo("com.facebook.katana", 0).enabled) {
                uri = Uri.parse("fb://facewebmodal/f?href=" + url);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still has to place the
     * call.
     */
    private void callPhone(String phone) {
        Logger.log("doCall %s", phone);
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }

    /**
     * The PIN counts as set when the stored pinCode has exactly four characters, and the title
     * then offers to disable it. An absent key reads as "0000" and so counts as set; an empty
     * value after disabling gives the set-PIN texts.
     */
    private void updatePinPreference() {
        final String pin = getPreferenceManager().getSharedPreferences().getString("pinCode", "0000");
        EditTextPreference editPreference = (EditTextPreference) findPreference("pin_code");
        if (pin == null || pin.length() != 4) {
            editPreference.setTitle(R.string.profile_parent_control_set_pin);
            editPreference.setSummary(R.string.profile_parent_control_pin_message);
        } else {
            editPreference.setTitle(R.string.profile_parent_control_disable_pin);
            editPreference.setSummary(R.string.profile_parent_control_unpin_title);
        }
    }

    private void updatePipPreference() {
        // Hide the picture-in-picture option below API 24.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Null-checked because the usePiP key may not exist in the resource.
            Preference pip = findPreference("usePiP");
            if (pip != null) {
                pip.setVisible(false);
                pip.setEnabled(false);
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        Logger.log("onSharedPreferenceChanged %s", key);
        // The length test matters because this handler writes "" back to pin_code; that write
        // triggers this callback again, and the test ignores that empty echo.
        if (key.equals("pin_code") && prefs.getString(key,"").length() > 0) {
            final String pin = prefs.getString(key, "");
            // The entered value is not kept in the preference itself.
            prefs.edit().putString(key, "").apply();

            // Entries that are not exactly four characters are rejected before the stored PIN is
            // looked at, and the input has already been emptied.
            if (pin == null || pin.length() != 4) {
                Toast.makeText(requireContext(), R.string.profile_parent_pin_lenght, Toast.LENGTH_SHORT).show();
                return;
            }

            // Read with a "0000" default, so when pinCode was never written, entering 0000 matches
            // and disables it.
            final String _pin = prefs.getString("pinCode", "0000");

            // User clicked the PIN preference with a PIN set
            if (_pin != null && _pin.length() == 4) {
                // Prompted for un-pinning
                if (pin.equals(_pin)) {
                    // Clear and disable the preference
                    prefs.edit().putString("pinCode", "").apply();
                    Toast.makeText(requireContext(), R.string.profile_parent_pin_disabled, Toast.LENGTH_SHORT).show();
                } else {
                    // Invalid PIN
                    Toast.makeText(requireContext(), R.string.profile_parent_control_invalid_pin, Toast.LENGTH_SHORT).show();
                }
            } else if (_pin == null || _pin.length() == 0) {
                // User clicked a disabled preference, prompted for a new PIN
                prefs.edit().putString("pinCode", pin).apply();
                Toast.makeText(requireContext(), R.string.profile_parent_pin_enabled, Toast.LENGTH_SHORT).show();
            }

            // Refreshes the title and summary to the new set or unset state.
            updatePinPreference();

            // Reset pre-submit prompt
            EditTextPreference pinPreference = (EditTextPreference) findPreference(key);
            // setText also persists "" to pin_code, and that change is absorbed by the length
            // guard at the top.
            pinPreference.setText("");
        } else if (key.equals("hideAdultChannels")) {
            // Enabling the filter clears VOD content, while disabling it forces a refresh, so the
            // lists are rebuilt under the new filter state.
            boolean value = prefs.getBoolean(key, false);
            Logger.log("hideAdult %s", value);
            if (value) {
                ChannelManager.enableFilter(requireContext());
                VodProvider.clear(requireActivity().getApplicationContext());
            } else {
                ChannelManager.disableFilter(requireContext());
                VodProvider.forceRefresh(requireActivity().getApplicationContext());
            }
        } else if (key.equals("language")) {
            // Recreate and broadcast the language change so open activities can follow it.
            requireActivity().recreate();
            requireActivity().sendBroadcast(new Intent("li.prostotv.mob.Broadcast.LanguageChanged"));
        }
    }

    /**
     * Build a multi-lined String with the device data.
     *
     * @return the device data
     */
    private String buildDeviceInfo() {
        String deviceInfo;

        // The two formats differ only in the "User ID" line, which is added when a user is logged
        // in. Each field goes on its own line, and the app version is written as name/code+build.
        if (UserSession.getUser() != null) {
            deviceInfo = String.format("Model: %s %s\nOS Version: Android %s\nDevice ID: %s\nUser ID: %s\nApp version: %s/%s+%s",
                    Build.MANUFACTURER,
                    Build.MODEL,
                    Build.VERSION.RELEASE,
                    AppInfo.getDeviceId(),
                    UserSession.getUser().id,
                    AppInfo.getVersionName(),
                    AppInfo.getVersionCode(),
                    AppInfo.getBuildNumber());
        } else {
            deviceInfo = String.format("Model: %s %s\nOS Version: Android %s\nDevice ID: %s\nApp version: %s/%s+%s",
                    Build.MANUFACTURER,
                    Build.MODEL,
                    Build.VERSION.RELEASE,
                    AppInfo.getDeviceId(),
                    AppInfo.getVersionName(),
                    AppInfo.getVersionCode(),
                    AppInfo.getBuildNumber());
        }

        return deviceInfo;
    }

    /**
     * Calls the support phone, letting the user pick a number when there is more than one.
     */
    private void showSupportPhoneDialog() {

        // Phone contacts are used when Support has a contact list; otherwise the resource number
        // is used. A contact list that holds no phone entries leaves this list empty, and the
        // final else then dials the resource number.
        List<String> numbers = new ArrayList<>();
        if (IspManager.getSupport() != null && IspManager.getSupport().getContacts() != null) {
            for (SupportContact contact : IspManager.getSupport().getContacts()) {
                if (contact.getType().equals("phone")) {
                    numbers.add(contact.getValue());
                }
            }
        } else {
            numbers.add(getString(R.string.support_phone));
        }

        // With several numbers a single-choice dialog preselects the first, and the chosen text is
        // passed to the dialer.
        if (numbers.size() > 1) {
            new MaterialDialog.Builder(requireContext())
                    .items(numbers)
                    .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            Logger.log("onSelection %s", text);
                            callPhone(text.toString());
                            return false;
                        }
                    })
                    .positiveText(R.string.button_ok)
                    .negativeText(R.string.button_cancel)
                    .show();
        } else {
            if (numbers.size() == 1) {
                callPhone(numbers.get(0));
            } else {
                callPhone(getString(R.string.support_phone));
            }
        }
    }

    /**
     * Dialog with menu - how we can display help info - for tv screen, or for vod
     */
    private void showHelpDialog() {
        // Item names come from a string array; the chosen index is passed to onHelpOptionSelected.
        final String[] helpArray = getResources().getStringArray(R.array.help_names_array);
        new MaterialDialog.Builder(requireContext())
                .items(helpArray)
                .itemsCallbackSingleChoice(0, (dialog, view, which, text) -> onHelpOptionSelected(dialog, view, which, text))
                .positiveText(R.string.button_ok)
                .negativeText(R.string.button_cancel)
                .show();
    }

    private boolean onHelpOptionSelected(MaterialDialog dialog, View view, int which, CharSequence text) {
        Logger.log("itemChoise %s", which);
        // Index 0 opens the TV product dialog and index 1 the VOD one; any further array entries
        // do nothing.
        switch (which) {
            case 0:
                showTvDialog();
                break;
            case 1:
                showVodDialog();
                break;
            default:

        }

        return false;
    }

    private void showTvDialog() {
        new ProductDialog(requireContext(), ProductDialog.Product.TV, true).show();
    }

    private void showVodDialog() {
        new ProductDialog(requireContext(), ProductDialog.Product.VOD, true).show();
    }

    /**
     * Add click listener for extra application logics.
     */
    private void bindExtraClickListeners() {
        // Speed test
        Preference speedTest = findPreference("speedtest");
        if (speedTest != null) {
            speedTest.setOnPreferenceClickListener(preference -> openSpeedTest(preference));
        }

        // Help
        Preference help = findPreference("help");
        if (help != null) {
            help.setOnPreferenceClickListener(preference -> onHelpClicked(preference));
        }

        // Write support
        Preference write = findPreference("write_support");
        if (write != null) {
            write.setOnPreferenceClickListener(preference -> onWriteSupportClicked(preference));
        }
    }

    /**
     * Like the other listeners bound here, it returns false, so androidx still runs the
     * preference's own click handling after the dialog is shown.
     */
    private boolean onWriteSupportClicked(Preference preference) {
        ContactSupportDialog dialog = new ContactSupportDialog();
        dialog.setMessageData("", 0, "", "Support");
        dialog.show(getChildFragmentManager(), null);
        return false;
    }

    private boolean onHelpClicked(Preference preference) {
        showHelpDialog();
        return false;
    }

    private boolean openSpeedTest(Preference preference) {
        Intent speedTest = new Intent(requireContext(), SpeedTestActivity.class);
        startActivity(speedTest);
        return false;
    }
}
