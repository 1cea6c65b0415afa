package ua.lormelor.lormelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import com.utg.prostotv.mobile.R;
import ua.lormelor.lormelor.activities.LoginActivity;
import ua.lormelor.lormelor.activities.LoginLormelorActivity;
import ua.lormelor.lormelor.activities.MainActivity;
import ua.lormelor.lormelor.activities.WebViewActivity;
import vod.provider.UserSession;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import app.notification.dialog.DeleteDevicesDialog;
import org.robolectric.shadows.ShadowDialog;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import ua.lormelor.lormelor.activities.ForgotLormelorActivity;
import ua.lormelor.lormelor.activities.NewPasswordLormelorActivity;
import ua.lormelor.lormelor.activities.ProfileActivity;
import ua.lormelor.lormelor.activities.RegisterLormelorActivity;
import ua.lormelor.lormelor.activities.SelectUserProfileActivity;
import ua.lormelor.lormelor.activities.UsePromoCodeActivity;

/** Account jobs as a user reaches them from the main screen, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends WithStandIn {
    /**
     * Each test starts signed out (App keeps the session in static state between tests of this class),
     * signed out the way the app does it: the stand-in is told and UserChanged reloads what the app shows.
     */
    @org.junit.Before
    public void signedOut() {
        UserSession.logout(androidx.test.core.app.ApplicationProvider.getApplicationContext());
    }

    /**
     * Each test leaves the app settled: the loads its sign-in or sign-out started have answered (a load
     * still on its way with a token the next test signs out would be refused, and nothing would repeat it).
     */
    @org.junit.After
    public void settled() throws Exception {
        StandIn.await("App ready again", App::isReady);
        // nor is a request still on its way: its answer, posted to the main looper, would run in the next test's start
        Object handler = java.lang.reflect.Proxy.getInvocationHandler(api.ApiClient.getProstoApi());
        java.lang.reflect.Field retrofit = handler.getClass().getDeclaredField("this$0");
        retrofit.setAccessible(true);
        okhttp3.Dispatcher requests = ((okhttp3.OkHttpClient) ((retrofit2.Retrofit) retrofit.get(handler)).callFactory()).dispatcher();
        StandIn.await("requests answered", () -> requests.runningCallsCount() == 0 && shadowOf(android.os.Looper.getMainLooper()).isIdle());
    }

    /** The latest main() screen's controller, to stop it behind the sign-in screens as Android does. */
    private static org.robolectric.android.controller.ActivityController<MainActivity> mainController;

    private static MainActivity main() throws Exception {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        StandIn.await("App ready", App::isReady);
        // A session the previous test of this JVM left behind (resumed at start) is dropped, and the
        // profile it stored (the profile header would offer it instead of the sign-in chooser).
        UserSession.clearSession(main, true);
        UserSession.clearProfile(main);
        return main;
    }

    /**
     * The activity of the given class started since the last call, created and shown (Robolectric keeps
     * one queue of started activities for the whole app; others started meanwhile, e.g. the main
     * screen's onboarding, are passed over).
     */
    private static <T extends Activity> T next(Activity from, Class<T> expected) throws InterruptedException {
        Intent[] found = new Intent[1];
        StandIn.await(expected.getSimpleName() + " started", () -> {
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null && found[0] == null; i = shadowOf(from).getNextStartedActivity()) {
                if (expected.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return Robolectric.buildActivity(expected, found[0]).setup().get();
    }

    /**
     * Drawer profile header → chooser (EULA link → WebViewActivity) → email login → drawer shows the user;
     * the main screen, stopped behind the sign-in screens, shows the account's unread notifications on its return.
     */
    @Test
    public void signInByEmailFromDrawer() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.profile).performClick();
        LoginActivity chooser = next(main, LoginActivity.class);
        mainController.pause().stop();
        chooser.findViewById(R.id.eula_text).performClick();
        WebViewActivity eula = next(chooser, WebViewActivity.class);
        assertTrue(eula.getIntent().getStringExtra("url"), eula.getIntent().getStringExtra("url").startsWith("http"));
        chooser.findViewById(R.id.login_lormelor).performClick();
        LoginLormelorActivity login = next(chooser, LoginLormelorActivity.class);
        ((EditText) login.findViewById(R.id.input_email)).setText("new@example.com");
        ((EditText) login.findViewById(R.id.input_password)).setText("new12345");
        login.findViewById(R.id.btn_login).performClick();
        StandIn.await("signed in", () -> UserSession.getUser() != null);
        StandIn.await("login screen closed", login::isFinishing);
        StandIn.await("chooser closed", chooser::isFinishing);
        StandIn.await("App ready again while the main screen is stopped", App::isReady);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        mainController.start().resume();
        StandIn.await("notifications shown", () -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof app.notification.dialog.NotificationDialog));
        TextView firstLine = main.findViewById(R.id.first_line);
        StandIn.await("drawer shows the user", () -> firstLine.getText().toString().equals(UserSession.getUser().name));
    }

    /**
     * The chooser offers Google (the Facebook button stays hidden); the Google button starts
     * Google Sign-In's own screen, which needs Play services: without them no account comes back and the
     * chooser says Google sign-in failed (the Firebase credential, verifyFirebaseToken and postAuthVerified
     * steps are not reached).
     */
    @Test
    public void googleSignInStopsWithoutPlayServices() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.profile).performClick();
        LoginActivity chooser = next(main, LoginActivity.class);
        assertEquals(View.GONE, chooser.findViewById(R.id.login_facebook).getVisibility());
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.login_google).getVisibility());
        chooser.findViewById(R.id.login_google).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult google = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", google.intent.getComponent().getClassName());
        shadowOf(chooser).receiveResult(google.intent, Activity.RESULT_OK, new Intent());
        StandIn.await("Google sign-in error shown", () -> latestDialogText().startsWith(chooser.getString(R.string.google_auth_error)));
        assertEquals(null, UserSession.getUser());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Drawer profile header → chooser → "login by phone" screen. */
    private static LoginLormelorActivity phoneLogin(MainActivity main) throws Exception {
        main.findViewById(R.id.profile).performClick();
        LoginActivity chooser = next(main, LoginActivity.class);
        chooser.findViewById(R.id.login_phone).performClick();
        return next(chooser, LoginLormelorActivity.class);
    }

    /** Signs in by email the way signInByEmailFromDrawer does; returns the profile screen opened from the drawer. */
    private static ProfileActivity signInAndOpenProfile(MainActivity main, String email, String password) throws Exception {
        main.findViewById(R.id.profile).performClick();
        LoginActivity chooser = next(main, LoginActivity.class);
        chooser.findViewById(R.id.login_lormelor).performClick();
        LoginLormelorActivity login = next(chooser, LoginLormelorActivity.class);
        type(login, R.id.input_email, email);
        type(login, R.id.input_password, password);
        login.findViewById(R.id.btn_login).performClick();
        StandIn.await("signed in", () -> UserSession.getUser() != null);
        main.findViewById(R.id.profile).performClick();
        return next(main, ProfileActivity.class);
    }

    private static PreferenceFragmentCompat profileSettings(ProfileActivity profile) {
        return (PreferenceFragmentCompat) profile.getSupportFragmentManager().findFragmentById(R.id.profile);
    }

    /** The latest MaterialDialog shown (the main screen's server-notification dialog may come later). */
    private static MaterialDialog latestMaterialDialog() {
        java.util.List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i) instanceof MaterialDialog) return (MaterialDialog) shown.get(i);
        return null;
    }

    private static String latestDialogText() {
        MaterialDialog d = latestMaterialDialog();
        return d != null && d.getContentView() != null ? d.getContentView().getText().toString() : "";
    }

    /** A request of another device straight at the stand-in; returns the HTTP status. */
    private static int post(String device, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("X-Device-Id", device);
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        return c.getResponseCode();
    }

    /** Signs the account in from another device (fills the 3-device limit). */
    private static void loginElsewhere(String device, String login, String password) throws Exception {
        assertEquals(200, post(device, "auth/login", "{\"login\":\"" + login + "\",\"password\":\"" + password + "\"}"));
    }

    /** By phone: a wrong password shows the server's message; at the device limit one device is deleted and the login retried. */
    @Test
    public void phoneLoginWrongPasswordAndDeviceLimit() throws Exception {
        // An account of its own, registered from another phone (the seed users sign in from other tests' devices)
        post("other-phone", "auth/register/phone", "{\"phone\":\"380991112233\",\"password\":\"own12345\",\"password_confirmation\":\"own12345\"}");
        post("other-phone", "auth/register/phone/confirm", "{\"phone\":\"380991112233\",\"code\":\"" + server.smsCode("+380991112233") + "\"}");
        MainActivity main = main();
        for (String d : new String[] {"tv-a", "tv-b"}) loginElsewhere(d, "+380991112233", "own12345");
        LoginLormelorActivity login = phoneLogin(main);
        type(login, R.id.input_phone, "380991112233");
        type(login, R.id.input_password, "wrong-one");
        login.findViewById(R.id.btn_login).performClick();
        String prefix = login.getString(R.string.login_error) + ": ";
        StandIn.await("server's message shown", () -> latestDialogText().startsWith(prefix) && latestDialogText().length() > prefix.length());
        type(login, R.id.input_password, "own12345");
        login.findViewById(R.id.btn_login).performClick();
        StandIn.await("device-limit dialog", () -> ShadowDialog.getLatestDialog() instanceof DeleteDevicesDialog);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.device_list);
        StandIn.await("the three devices listed", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 3);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).findViewById(R.id.delete_device).performClick();
        StandIn.await("signed in after deleting a device", () -> UserSession.getUser() != null);
        assertEquals("+380991112233", UserSession.getUser().phone);
    }

    /** By phone: phone login screen → sign-up link → SMS code from the stand-in → signed in. */
    @Test
    public void registerByPhoneWithSmsCode() throws Exception {
        MainActivity main = main();
        LoginLormelorActivity login = phoneLogin(main);
        type(login, R.id.input_phone, "380931234567");
        login.findViewById(R.id.link_signup).performClick();
        RegisterLormelorActivity register = next(login, RegisterLormelorActivity.class);
        type(register, R.id.input_password, "phone123");
        type(register, R.id.input_password_confirmation, "phone123");
        register.findViewById(R.id.btn_login).performClick();
        StandIn.await("code entry shown", () -> register.findViewById(R.id.input_code) != null && server.smsCode("+380931234567") != null);
        type(register, R.id.input_code, server.smsCode("+380931234567"));
        register.findViewById(R.id.button_ok).performClick();
        StandIn.await("signed in", () -> UserSession.getUser() != null);
        assertEquals("+380931234567", UserSession.getUser().phone);
        StandIn.await("register screen closed", register::isFinishing);
    }

    /** By phone: forgot link → SMS code → NewPasswordLormelorActivity → the new password signs in. */
    @Test
    public void resetPasswordByPhone() throws Exception {
        // An account of its own (registered from another phone), so the seed users keep their passwords.
        post("other-phone", "auth/register/phone", "{\"phone\":\"380971112233\",\"password\":\"old12345\",\"password_confirmation\":\"old12345\"}");
        post("other-phone", "auth/register/phone/confirm", "{\"phone\":\"380971112233\",\"code\":\"" + server.smsCode("+380971112233") + "\"}");
        MainActivity main = main();
        LoginLormelorActivity login = phoneLogin(main);
        type(login, R.id.input_phone, "380971112233");
        login.findViewById(R.id.link_forgot).performClick();
        ForgotLormelorActivity forgot = next(login, ForgotLormelorActivity.class);
        forgot.findViewById(R.id.btn_forgot).performClick();
        StandIn.await("code entry shown", () -> forgot.findViewById(R.id.input_code) != null && server.smsCode("+380971112233") != null);
        type(forgot, R.id.input_code, server.smsCode("+380971112233"));
        forgot.findViewById(R.id.button_ok).performClick();
        NewPasswordLormelorActivity newPassword = next(forgot, NewPasswordLormelorActivity.class);
        type(newPassword, R.id.input_password, "changed99");
        type(newPassword, R.id.input_password_confirmation, "changed99");
        newPassword.findViewById(R.id.btn_login).performClick();
        StandIn.await("password set", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        type(login, R.id.input_password, "changed99");
        login.findViewById(R.id.btn_login).performClick();
        StandIn.await("signed in with the new password", () -> UserSession.getUser() != null);
        assertEquals("+380971112233", UserSession.getUser().phone);
    }

    /**
     * By email: email login screen → forgot link (the email carried over) → the stand-in mails a reset
     * link; its page's app link opens MainActivity → NewPasswordLormelorActivity → the new password signs in.
     */
    @Test
    public void resetPasswordByEmail() throws Exception {
        post("other-phone", "auth/register/email", "{\"email\":\"mail@example.com\",\"password\":\"old12345\",\"password_confirmation\":\"old12345\"}");
        MainActivity main = main();
        main.findViewById(R.id.profile).performClick();
        LoginActivity chooser = next(main, LoginActivity.class);
        chooser.findViewById(R.id.login_lormelor).performClick();
        LoginLormelorActivity login = next(chooser, LoginLormelorActivity.class);
        type(login, R.id.input_email, "mail@example.com");
        login.findViewById(R.id.link_forgot).performClick();
        ForgotLormelorActivity forgot = next(login, ForgotLormelorActivity.class);
        forgot.findViewById(R.id.btn_forgot).performClick();
        StandIn.await("reset link mailed", () -> server.outbox().stream().anyMatch(m -> m.startsWith("mail@example.com")));
        String mail = server.outbox().stream().filter(m -> m.startsWith("mail@example.com")).reduce((a, b) -> b).get();
        String page = new String(new URL(mail.substring(mail.indexOf("http"))).openStream().readAllBytes(), StandardCharsets.UTF_8);
        java.util.regex.Matcher appLink = java.util.regex.Pattern.compile("href=\"(lormelor://[^\"]+)\"").matcher(page);
        assertTrue(page, appLink.find());
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(appLink.group(1))).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(MainActivity.class.getName(), main.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        NewPasswordLormelorActivity newPassword = next(opened, NewPasswordLormelorActivity.class);
        type(newPassword, R.id.input_password, "changed77");
        type(newPassword, R.id.input_password_confirmation, "changed77");
        newPassword.findViewById(R.id.btn_login).performClick();
        androidx.appcompat.app.AlertDialog[] done = new androidx.appcompat.app.AlertDialog[1];
        StandIn.await("password set", () -> (done[0] = (androidx.appcompat.app.AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof androidx.appcompat.app.AlertDialog && d.isShowing() && d.findViewById(android.R.id.message) != null
                        && ((TextView) d.findViewById(android.R.id.message)).getText().toString().equals(newPassword.getString(R.string.new_password_set_dialog)))
                .findFirst().orElse(null)) != null);
        done[0].getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(newPassword.isFinishing());
        type(login, R.id.input_password, "changed77");
        login.findViewById(R.id.btn_login).performClick();
        StandIn.await("signed in with the new password", () -> UserSession.getUser() != null);
        assertEquals("mail@example.com", UserSession.getUser().email);
    }

    /** Profile → promo code: a known code is applied; a used one gets the server's message; after a refused one the screen can be used again. */
    @Test
    public void promoCode() throws Exception {
        MainActivity main = main();
        ProfileActivity profile = signInAndOpenProfile(main, "new@example.com", "new12345");
        profileSettings(profile).findPreference("user_promocode").performClick();
        UsePromoCodeActivity promo = next(profile, UsePromoCodeActivity.class);
        type(promo, R.id.input_promo, "WELCOME20");
        promo.findViewById(R.id.btn_use).performClick();
        StandIn.await("applied and closed", promo::isFinishing);
        profileSettings(profile).findPreference("user_promocode").performClick();
        UsePromoCodeActivity again = next(profile, UsePromoCodeActivity.class);
        type(again, R.id.input_promo, "WELCOME20");
        again.findViewById(R.id.btn_use).performClick();
        StandIn.await("used code refused with a message", () -> latestMaterialDialog() != null
                && latestMaterialDialog().isShowing() && !latestDialogText().isEmpty());
        System.out.println("PROMO used: " + latestDialogText());
        assertTrue(!again.isFinishing());
        // a code of spaces is sent as typed; the stand-in refuses it (422 with an error body): the screen is not stuck
        latestMaterialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        type(again, R.id.input_promo, "   ");
        again.findViewById(R.id.btn_use).performClick();
        StandIn.await("refused with the support dialog", () -> again.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof app.notification.dialog.ContactSupportDialog));
        assertTrue("please-wait dialog dismissed", ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()));
        assertTrue("Use button enabled again", again.findViewById(R.id.btn_use).isEnabled());
    }

    /** Profile → devices: listed; deleting this device (confirmed) ends the session. */
    @Test
    public void devicesDeleteThisOne() throws Exception {
        android.provider.Settings.Secure.putString(androidx.test.core.app.ApplicationProvider.getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "this-phone");
        api.ApiHeaders.setDeviceId("this-phone"); // what App.onCreate sends when ANDROID_ID is set
        MainActivity main = main();
        ProfileActivity profile = signInAndOpenProfile(main, "new@example.com", "new12345");
        PreferenceFragmentCompat settings = profileSettings(profile);
        settings.findPreference("user_devices").performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment devices = settings.getChildFragmentManager().getFragments().get(0);
        RecyclerView list = devices.getView().findViewById(R.id.device_list);
        StandIn.await("devices listed", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        View thisRow = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.uuid) != null && ((TextView) row.findViewById(R.id.uuid)).getText().toString().contains("this-phone")) thisRow = row;
        }
        assertNotNull("this device listed", thisRow);
        thisRow.findViewById(R.id.delete_device).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        latestMaterialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        StandIn.await("session ended", () -> UserSession.getUser() == null);
    }

    /** The stand-in's answer to GET user with this JWT (HTTP status). */
    private static int userStatus(String jwt) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "user").openConnection();
        c.setRequestProperty("Authorization", "Bearer " + jwt);
        return c.getResponseCode();
    }

    /**
     * The profile shows the user and signs out (confirmed; notifyLogout reaches the stand-in);
     * the stored profile then resumes through SelectUserProfileActivity (requestToken), and its logout
     * button drops the stored profile.
     */
    @Test
    public void profileSignOutThenResumeStoredProfile() throws Exception {
        MainActivity main = main();
        ProfileActivity profile = signInAndOpenProfile(main, "new@example.com", "new12345");
        PreferenceFragmentCompat settings = profileSettings(profile);
        assertEquals("New Viewer", String.valueOf(settings.findPreference("user_name").getSummary()));
        assertEquals("new@example.com", String.valueOf(settings.findPreference("user_email").getSummary()));
        settings.findPreference("user_signout").performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        java.util.List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) shown.stream()
                .filter(d -> d instanceof androidx.appcompat.app.AlertDialog).reduce((a, b) -> b).get();
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.await("signed out", () -> UserSession.getUser() == null && profile.isFinishing());
        String storedJwt = UserSession.getStoredProfile(main).jwt;
        StandIn.await("the stand-in signed this device out", () -> {
            try {
                return userStatus(storedJwt) == 401;
            } catch (Exception e) {
                return false;
            }
        });
        main.findViewById(R.id.profile).performClick(); // the drawer's profile header with no user
        SelectUserProfileActivity select = next(main, SelectUserProfileActivity.class);
        assertEquals("New Viewer", ((TextView) select.findViewById(R.id.profile_text1)).getText().toString());
        select.findViewById(R.id.login_profile).performClick();
        StandIn.await("resumed", () -> UserSession.getUser() != null && select.isFinishing());
        assertEquals("new@example.com", UserSession.getUser().email);
        SelectUserProfileActivity again = Robolectric.buildActivity(SelectUserProfileActivity.class).setup().get();
        again.findViewById(R.id.logout).performClick();
        assertTrue(again.isFinishing() && UserSession.getStoredProfile(main) == null);
    }
}
