/*
 * Drives the payment screens of a signed-in user: plans and their price sheet, the subscription
 * list, balance top-up, bundles, recurrent payments and the EULA web page, checking results
 * against the backend that `server` points at. A @Before step signs in only if no user is loaded,
 * then launches the main screen into `main`. Screens the app starts are not run by themselves;
 * next and started pull intents from a shadow activity's queue and build the target from them.
 * PaidForTests calls set balances, cards and subscriptions at the backend so that each flow has
 * data to act on.
 */
package ua.lormelor.lormelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import backend.PaidForTests;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.utg.prostotv.mobile.R;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import ua.lormelor.lormelor.activities.BalanceActivity;
import ua.lormelor.lormelor.activities.BundlesActivity;
import ua.lormelor.lormelor.activities.MainActivity;
import ua.lormelor.lormelor.activities.ProfileActivity;
import ua.lormelor.lormelor.activities.ProfileSubscriptionsActivity;
import ua.lormelor.lormelor.activities.SettingsActivity;
import ua.lormelor.lormelor.activities.SubscribeActivity;
import ua.lormelor.lormelor.activities.WebViewActivity;
import ua.lormelor.common.models.plans.PaymentGateway;
import ua.lormelor.common.models.plans.Plan;
import ua.lormelor.common.models.plans.Price;
import vod.provider.PlansCache;
import vod.provider.UserSession;

/** Payment jobs from the main screen of a signed-in user, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest extends WithStandIn {
    /**
     * Launched before each test; drawer lookups and intent queues start from it.
     */
    private MainActivity main;

    /** The seed user whose trial is running signed in while the app runs, then the main screen. */
    @Before
    public void signedInMain() throws Exception {
        // Skipped when UserSession already holds a user, so the JWT is saved only when none is
        // loaded.
        if (UserSession.getUser() == null) {
            UserSession.saveJwt(ApplicationProvider.getApplicationContext(), StandIn.signIn("new@example.com", "new12345"));
            StandIn.await("user loaded", () -> UserSession.getUser() != null);
        }
        main = StandIn.launchMain();
    }

    /** The activity of the given class started from `from` since the last call, created and shown. */
    private static <T extends Activity> T next(Activity from, Class<T> expected) throws InterruptedException {
        // Intents for other components are read and dropped during the search, so a later call
        // cannot find an intent passed over here.
        Intent found = started(from, i -> i.getComponent() != null && expected.getName().equals(i.getComponent().getClassName()));
        // setup takes the new activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(expected, found).setup().get();
    }

    /** The first intent started from `from` (passing over others) that matches. */
    private static Intent started(Activity from, Predicate<Intent> match) throws InterruptedException {
        // A one-element array, because the lambda handed to await cannot assign a local variable.
        Intent[] found = new Intent[1];
        StandIn.await("activity started", () -> {
            // Drains the queue on each check; once found[0] is set the loop stops, leaving any
            // later intents queued.
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null && found[0] == null; i = shadowOf(from).getNextStartedActivity()) {
                if (match.test(i)) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A payment page of the stand-in opened in the browser (ACTION_VIEW), as the code opens them. */
    private static Intent paymentPage(Activity from, String path) throws InterruptedException {
        // A prefix match on the server's base URL plus the path, so ids and anything else after
        // the path are accepted.
        return started(from, i -> Intent.ACTION_VIEW.equals(i.getAction()) && i.getData() != null
                && i.getData().toString().startsWith(server.baseUrl() + path));
    }

    private static void layout(View v) {
        // An exact 1000 by 2000 measure and layout, so that lists create their child rows and
        // views get sizes for touch coordinates.
        v.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1000, 2000);
    }

    /** Row `index` of a list once the stand-in's data is in it. */
    private static View row(RecyclerView list, int index) throws InterruptedException {
        // Needs more than index items, e.g. index 1 needs at least two; only then is the list laid
        // out, so getChildAt(index) finds a bound row.
        StandIn.await("list filled", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > index);
        layout(list);
        return list.getChildAt(index);
    }

    private static MaterialDialog latestMaterialDialog() {
        List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        // Scans from the newest shown dialog back, skipping other dialog types; null if none is a
        // MaterialDialog.
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i) instanceof MaterialDialog) return (MaterialDialog) shown.get(i);
        return null;
    }

    private static void confirm() {
        // Idled first so that a dialog opened by the previous click is shown, then again so that
        // the positive button's work runs before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
        latestMaterialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View drawerRow(int text) throws InterruptedException {
        View drawer = main.findViewById(R.id.drawer_fragment_placeholder);
        String name = main.getString(text);
        StandIn.await(name + " in the drawer", () -> {
            // Laid out on each check, since rows added to the drawer later need a layout pass
            // before find can see them.
            layout(drawer);
            return SettingsTest.find(drawer, name) != null;
        });
        return SettingsTest.clickable(SettingsTest.find(drawer, name));
    }

    private static void collect(View v, int id, List<View> out) {
        // Depth-first collection of every view with the id, in tree order; the sheet's price
        // buttons all share R.id.price.
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
    }

    /** The sheet's row of the plan's first price of this gateway type. */
    private static View price(List<View> rows, Plan plan, PaymentGateway.Type type) {
        // Takes the first gateway of that type and its first price; get() throws if the plan has
        // no such gateway, failing the test.
        String value = plan.getPaymentGateways().stream().filter(g -> g.getType() == type).findFirst().get().getPrices().get(0).value;
        // Matched by the value appearing in the button's text, since the text holds more than the
        // bare number (the offer check below expects a " UAH" suffix).
        return rows.stream().filter(b -> ((Button) b).getText().toString().contains(value)).findFirst().get();
    }

    /** The plan's WEB price with a special value, or null. */
    private static Price special(Plan plan) {
        // Searches every price of every WEB gateway in order; the first with a non-null special
        // value is returned.
        return plan.getPaymentGateways().stream().filter(g -> g.getType() == PaymentGateway.Type.WEB)
                .flatMap(g -> g.getPrices().stream()).filter(p -> p.getSpecialValue() != null).findFirst().orElse(null);
    }

    /** A finger on the middle of the price itself: its row takes the tap. */
    private static void tap(View price) {
        // Events go to the price's parent with coordinates in that parent's frame (getX/getY plus
        // half the size), so the row handles the touch the way it would a finger on the middle of
        // the price.
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            ((View) price.getParent()).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, price.getX() + price.getWidth() / 2f, price.getY() + price.getHeight() / 2f, 0));
        }
    }

    /**
     * Plans (MainActivity.openPlans) → the plan's subscribe button → price sheet. A WEB price (the
     * offer) makes an order of its special value at the stand-in and opens its payment page; an ANDROID price goes to Play Billing, which is
     * unavailable here: nothing is bought, no order, no subscription.
     */
    @Test
    public void plansWebAndAndroidPrices() throws Exception {
        main.openPlans(null);
        SubscribeActivity plans = next(main, SubscribeActivity.class);
        StandIn.await("plan page shown", () -> plans.findViewById(R.id.subscribe_button) != null && plans.findViewById(R.id.subscribe_button).isShown());
        // The first cached plan with a WEB special price; the pager is then moved to that plan's
        // index in the same cached list.
        Plan plan = PlansCache.getPlans().stream().filter(p -> special(p) != null).findFirst().get();
        androidx.viewpager.widget.ViewPager pager = plans.findViewById(R.id.plans_pager);
        pager.setCurrentItem(PlansCache.getPlans().indexOf(plan), false); // swiped to the plan with an offer
        View planPage = null;
        // The pager keeps only some pages as children, so the plan's page is found among them by
        // its title rather than by index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView title = pager.getChildAt(i).findViewById(R.id.plan_title);
            if (title.getText().toString().equals(plan.getName())) planPage = pager.getChildAt(i);
        }
        planPage.findViewById(R.id.subscribe_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The price sheet is found by the tag it is added with.
        DialogFragment sheet = (DialogFragment) plans.getSupportFragmentManager().findFragmentByTag("Custom Bottom Sheet");
        List<View> prices = new ArrayList<>();
        collect(sheet.getDialog().getWindow().getDecorView(), R.id.price, prices);
        tap(price(prices, plan, PaymentGateway.Type.ANDROID));
        // Two seconds of looper time give the ANDROID path room to start anything before the
        // checks that nothing opened and the sheet is still added.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertNull("nothing opened for the unavailable Play Billing", shadowOf(plans).getNextStartedActivity());
        assertTrue(sheet.isAdded());

        // The offer: the lower special value on the button, the regular value struck through; the order charges it.
        Price offer = special(plan);
        // Both sides are parsed, so for example "49" and "69" compare as numbers, not as text.
        assertTrue(Double.parseDouble(offer.getSpecialValue()) < Double.parseDouble(offer.getValue()));
        // The offer button's text is exactly the special value plus " UAH"; its sibling sub_price
        // holds the regular value.
        View button = prices.stream().filter(b -> ((Button) b).getText().toString().equals(offer.getSpecialValue() + " UAH")).findFirst().get();
        TextView regular = ((View) button.getParent()).findViewById(R.id.sub_price);
        assertEquals(offer.getValue() + " UAH", regular.getText().toString());
        assertTrue((regular.getPaintFlags() & android.graphics.Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        tap(button);
        Intent page = paymentPage(plans, "order/");
        assertTrue(page.getData().toString(), page.getData().getPath().endsWith("/pay"));
        // The payment page is fetched over HTTP straight from the backend to read the amount it
        // charges.
        String html = new String(new java.net.URL(page.getData().toString()).openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        // Locale.ROOT keeps a decimal point, so a special value of 49 is expected as "Amount:
        // 49.00 UAH".
        assertTrue(html, html.contains(String.format(java.util.Locale.ROOT, "Amount: %.2f UAH", Double.parseDouble(offer.getSpecialValue()))));
        // The user is reloaded and a second of looper time passes, so the subscriptions read next
        // are the refreshed ones.
        UserSession.updateUser(plans);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue("the order is never paid", UserSession.getUser().getSubscriptions().stream().noneMatch(sub -> sub.getPlanId() == plan.getId()));
    }

    /** Intent only: the subscriptions list; cancelling the recurrent one reaches the stand-in. */
    @Test
    public void subscriptionsCancelRecurrent() throws Exception {
        int id = PaidForTests.subscribeRecurrent(server, "new@example.com", 2); // Basic stays orderable for the offer in plansWebAndAndroidPrices
        // The subscription added at the backend is only seen once the user is reloaded.
        UserSession.updateUser(main);
        StandIn.await("subscription loaded", () -> !UserSession.getUser().getSubscriptions().isEmpty());
        ProfileSubscriptionsActivity screen = Robolectric.buildActivity(ProfileSubscriptionsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat list = (PreferenceFragmentCompat) screen.getSupportFragmentManager().findFragmentById(R.id.profile);
        // The preference key is the subscription id that subscribeRecurrent returned.
        androidx.preference.Preference sub = list.findPreference(String.valueOf(id));
        assertEquals("Maximum", String.valueOf(sub.getTitle()));
        assertTrue(String.valueOf(sub.getSummary()), String.valueOf(sub.getSummary()).contains(screen.getString(R.string.automatic_payment_emabled)));
        sub.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        latestMaterialDialog().getActionButton(DialogAction.NEGATIVE).performClick(); // "cancel subscription"
        confirm(); // "are you sure?"
        StandIn.await("recurrence cancelled at the stand-in", () -> !UserSession.getUser().getSubscriptions().get(0).isRecurrent());
        // The preference is looked up again on each check since the list is rebuilt; its summary
        // must lose the automatic-payment text.
        StandIn.await("list rebuilt", () -> !String.valueOf(list.findPreference(String.valueOf(id)).getSummary())
                .contains(screen.getString(R.string.automatic_payment_emabled)));
    }

    /** Drawer → balance top-up: the stand-in's gateways, the recommended amount prefilled, the order's payment page. */
    @Test
    public void balanceTopUp() throws Exception {
        drawerRow(R.string.balance_top_up).performClick();
        BalanceActivity balance = next(main, BalanceActivity.class);
        Fragment fragment = balance.getSupportFragmentManager().findFragmentById(R.id.profile);
        RecyclerView gateways = fragment.getView().findViewById(R.id.geteways_list);
        View first = row(gateways, 0);
        assertEquals("Bank card", ((TextView) first.findViewById(R.id.geteway_title)).getText().toString());
        assertTrue("gateways shown", fragment.getView().findViewById(R.id.container).getVisibility() == View.VISIBLE);
        assertEquals("69", ((EditText) fragment.getView().findViewById(R.id.amount)).getText().toString()); // the dearest bundle, balance 0
        first.performClick();
        Intent page = paymentPage(balance, "order/");
        String html = new String(new java.net.URL(page.getData().toString()).openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        // The page must carry both the purpose and the amount 69 written with two decimals.
        assertTrue(html, html.contains("Balance top-up") && html.contains("Amount: 69.00 UAH"));
    }

    /** Profile → bundles: pay a bundle through a gateway (invoice page), then cancel the pending subscription. */
    @Test
    public void bundlesPayThroughGatewayThenUnsubscribe() throws Exception {
        // Kept as a controller so that the test can pause and resume the screen later.
        org.robolectric.android.controller.ActivityController<BundlesActivity> controller = bundlesController();
        BundlesActivity bundles = controller.get();
        StandIn.await("bundle shown", () -> bundles.findViewById(R.id.btn_status_title) != null && bundles.findViewById(R.id.btn_status_title).isShown());
        bundles.findViewById(R.id.btn_status_title).performClick();
        confirm(); // the action's title and description
        row(gatewaySheet(bundles).getView().findViewById(R.id.payment_geteways), 0).performClick();
        confirm(); // the action's message
        Intent invoice = paymentPage(bundles, "bundles/invoice/");
        assertNotNull(invoice);
        controller.pause().resume(); // back from the browser: the bundles reload
        StandIn.await("status reloaded", () -> {
            TextView status = bundles.findViewById(R.id.bundle_status_description);
            // The reload is recognised by the status text mentioning the bundle has not been paid.
            return status != null && status.getText().toString().contains("not been paid");
        });
        // The same status button now cancels; two dialogs are confirmed in turn.
        bundles.findViewById(R.id.btn_status_title).performClick();
        confirm();
        confirm();
        StandIn.await("pending subscription cancelled", () -> {
            TextView status = bundles.findViewById(R.id.bundle_status_description);
            // A status text starting with "Subscribe" is taken as the cancelled state.
            return status != null && status.getText().toString().startsWith("Subscribe");
        });
    }

    /** The bundles screen recreated with its saved state, as by a rotation: its bundle page shows its title again. */
    @Test
    public void bundlesRecreated() throws Exception {
        org.robolectric.android.controller.ActivityController<BundlesActivity> controller = bundlesController();
        // A title is read before recreate and the same text awaited after, so the check does not
        // depend on which bundle comes first.
        StandIn.await("bundle shown", () -> !bundleTitles(controller.get()).isEmpty());
        String title = bundleTitles(controller.get()).get(0);
        // recreate saves and restores the instance state as a rotation would; controller.get()
        // then returns the new activity.
        controller.recreate();
        StandIn.await("the recreated screen shows the bundle " + title, () -> bundleTitles(controller.get()).contains(title));
    }

    /** The non-empty titles of the bundle pages the screen shows. */
    private static List<String> bundleTitles(BundlesActivity bundles) {
        List<View> views = new ArrayList<>();
        collect(bundles.getWindow().getDecorView(), R.id.bundle_title, views);
        List<String> titles = new ArrayList<>();
        // Views not shown and empty titles are dropped, so pages off screen or not yet bound do
        // not count.
        for (View v : views) if (v.isShown() && ((TextView) v).getText().length() > 0) titles.add(((TextView) v).getText().toString());
        return titles;
    }

    /** The gateway sheet that a bundle's action opens. */
    private static DialogFragment gatewaySheet(BundlesActivity bundles) throws InterruptedException {
        DialogFragment[] sheet = new DialogFragment[1];
        StandIn.await("gateway sheet", () -> {
            // Idled inside the check, so fragment transactions queued by the previous click are
            // done before the fragments are read.
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment f : bundles.getSupportFragmentManager().getFragments()) {
                // Only child fragments of top-level fragments are searched; the last
                // DialogFragment found is kept.
                for (Fragment c : f.getChildFragmentManager().getFragments()) if (c instanceof DialogFragment) sheet[0] = (DialogFragment) c;
            }
            return sheet[0] != null;
        });
        return sheet[0];
    }

    /** The bundles screen from the profile, its first bundle shown. */
    /** Profile → bundles, the screen built from the intent the profile starts, under a controller. */
    private org.robolectric.android.controller.ActivityController<BundlesActivity> bundlesController() throws Exception {
        // Clicks the profile view, builds ProfileActivity from its intent, then clicks the
        // subscriptions preference there.
        main.findViewById(R.id.profile).performClick();
        ProfileActivity profile = next(main, ProfileActivity.class);
        ((PreferenceFragmentCompat) profile.getSupportFragmentManager().findFragmentById(R.id.profile)).findPreference("user_sunbscriptions").performClick();
        Intent open = started(profile, i -> i.getComponent() != null && BundlesActivity.class.getName().equals(i.getComponent().getClassName()));
        // setup takes the bundles screen to resumed; callers wait for its content themselves.
        return Robolectric.buildActivity(BundlesActivity.class, open).setup();
    }

    /**
     * The same path as bundlesController, but the activity is built through next and returned once
     * its status button shows.
     */
    private BundlesActivity openBundles() throws Exception {
        main.findViewById(R.id.profile).performClick();
        ProfileActivity profile = next(main, ProfileActivity.class);
        ((PreferenceFragmentCompat) profile.getSupportFragmentManager().findFragmentById(R.id.profile)).findPreference("user_sunbscriptions").performClick();
        BundlesActivity bundles = next(profile, BundlesActivity.class);
        StandIn.await("bundle shown", () -> bundles.findViewById(R.id.btn_status_title) != null && bundles.findViewById(R.id.btn_status_title).isShown());
        return bundles;
    }

    /**
     * With a debt (test-only balance) the bundle offers to compensate it through a gateway (its invoice
     * page opens); with enough balance it subscribes from it, the bundle then shows as paid and is cancelled.
     */
    @Test
    public void bundlesCompensateAndSubscribeFromBalance() throws Exception {
        // A balance of -30 is set at the backend before the screen loads, so the bundle opens with
        // a debt.
        PaidForTests.setBalance(server, "new@example.com", -30);
        BundlesActivity bundles = openBundles();
        bundles.findViewById(R.id.btn_status_title).performClick();
        confirm();
        row(gatewaySheet(bundles).getView().findViewById(R.id.payment_geteways), 0).performClick();
        confirm(); // the action's message
        paymentPage(bundles, "bundles/invoice/");

        // A balance of 100 covers the 49.00 price named in the expected dialog below; the screen
        // is reopened so that it reads the new balance.
        PaidForTests.setBalance(server, "new@example.com", 100);
        BundlesActivity again = openBundles();
        again.findViewById(R.id.btn_status_title).performClick();
        confirm();
        confirm();
        // Reads the newest MaterialDialog on each check; its content must start with the bundle's
        // name and price.
        StandIn.await("subscribed", () -> latestMaterialDialog() != null && latestMaterialDialog().getContentView() != null
                && latestMaterialDialog().getContentView().getText().toString().startsWith("Subscribed to Films and kids: 49.00 UAH"));
        // Opened afresh so its status shows the subscription just paid.
        BundlesActivity paid = openBundles();
        assertEquals("Paid from the balance", ((TextView) paid.findViewById(R.id.bundle_status_description)).getText().toString());
        paid.findViewById(R.id.btn_status_title).performClick();
        confirm();
        confirm();
        StandIn.await("subscription cancelled", () -> ((TextView) paid.findViewById(R.id.bundle_status_description)).getText().toString().startsWith("Subscribe"));
        // Set back to 0, since every test of this class runs as the same user and balanceTopUp
        // expects its amount with a balance of 0.
        PaidForTests.setBalance(server, "new@example.com", 0);
    }

    /** Drawer → recurrent payment: gateways, the gateway's cards (none), adding a card opens its page. */
    @Test
    public void recurrentPaymentAddCard() throws Exception {
        drawerRow(R.string.regular_title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The recurrent payment sheet is found among main's top-level fragments by type; get()
        // fails the test if it is not there.
        DialogFragment regular = (DialogFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ua.lormelor.lormelor.fragments.RegularPaymentFragment).findFirst().get();
        row(regular.getView().findViewById(R.id.geteways_list), 0).performClick();
        DialogFragment[] cards = new DialogFragment[1];
        StandIn.await("cards sheet", () -> {
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment c : regular.getChildFragmentManager().getFragments()) if (c instanceof DialogFragment) cards[0] = (DialogFragment) c;
            return cards[0] != null && cards[0].getView() != null;
        });
        RecyclerView list = cards[0].getView().findViewById(R.id.card_list);
        // A list without an adapter counts as zero cards, so both an empty list and one never
        // filled pass.
        assertEquals(0, list.getAdapter() == null ? 0 : list.getAdapter().getItemCount());
        cards[0].getView().findViewById(R.id.add_card_botton).performClick();
        // The add-card page is started from main, not from the sheet, and must be an order URL at
        // the backend.
        paymentPage(main, "order/");
    }

    /**
     * With a card linked (test-only: no card page is paid here), the card's amount sheet refuses 0 and
     * more than 500, sets the recurrent payment up with the contract box checked, and cancels it (204);
     * then the card is deleted.
     */
    @Test
    public void recurrentPaymentSetUpWithinLimitsAndCancel() throws Exception {
        // The card is linked at the backend only, so the wallet gateway has a card to list.
        PaidForTests.linkCard(server, "new@example.com", "wallet", "5168000011112222");
        drawerRow(R.string.regular_title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment regular = (DialogFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ua.lormelor.lormelor.fragments.RegularPaymentFragment).findFirst().get();
        row(regular.getView().findViewById(R.id.geteways_list), 1).performClick(); // E-wallet
        DialogFragment[] sheet = new DialogFragment[1];
        StandIn.await("cards sheet", () -> {
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment c : regular.getChildFragmentManager().getFragments()) if (c instanceof DialogFragment) sheet[0] = (DialogFragment) c;
            return sheet[0] != null && sheet[0].getView() != null;
        });
        // Choosing the card opens the amount sheet, which is added to main's fragment manager
        // rather than regular's child manager.
        row(sheet[0].getView().findViewById(R.id.card_list), 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment amount = (DialogFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ua.lormelor.lormelor.fragments.RecurrentPaymentFragment).findFirst().get();
        // The contract box is checked first, so only the amount decides whether accept is refused.
        View v = amount.getView();
        ((android.widget.CheckBox) v.findViewById(R.id.offer_contract)).setChecked(true);
        // 0 and 501 fall just outside the accepted range and 500 just inside; each refusal must
        // leave an error on the amount field.
        for (String refused : new String[] {"0", "501"}) {
            ((EditText) v.findViewById(R.id.amount)).setText(refused);
            v.findViewById(R.id.accept_button).performClick();
            assertNotNull(refused + " refused", ((EditText) v.findViewById(R.id.amount)).getError());
        }
        ((EditText) v.findViewById(R.id.amount)).setText("500");
        v.findViewById(R.id.accept_button).performClick();
        StandIn.await("set up: the recurrent view with its unsubscribe button", () -> {
            shadowOf(Looper.getMainLooper()).idle();
            return regular.getView().findViewById(R.id.unsubscribe_button).getVisibility() == View.VISIBLE;
        });
        regular.getView().findViewById(R.id.unsubscribe_button).performClick();
        confirm();
        StandIn.await("cancelled (204): the gateways again", () -> {
            shadowOf(Looper.getMainLooper()).idle();
            return regular.getView().findViewById(R.id.unsubscribe_button).getVisibility() != View.VISIBLE;
        });
        // Cleared so the wait below cannot pass on the sheet found earlier.
        sheet[0] = null;
        row(regular.getView().findViewById(R.id.geteways_list), 1).performClick();
        StandIn.await("cards sheet again", () -> {
            shadowOf(Looper.getMainLooper()).idle();
            // isAdded leaves out the earlier sheet if it is still listed in the child fragment
            // manager.
            for (Fragment c : regular.getChildFragmentManager().getFragments()) if (c instanceof DialogFragment && c.isAdded()) sheet[0] = (DialogFragment) c;
            return sheet[0] != null && sheet[0].getView() != null;
        });
        RecyclerView cards = sheet[0].getView().findViewById(R.id.card_list);
        // Deletes the first card, the one linked above, after its dialog is confirmed.
        row(cards, 0).findViewById(R.id.delete_icon).performClick();
        confirm();
        StandIn.await("card deleted at the stand-in", () -> cards.getAdapter().getItemCount() == 0);
    }

    /** Settings → EULA in WebViewActivity; the page's JS bridge successClose / errorClose end it with that result. */
    @Test
    public void eulaPageAndJsBridge() throws Exception {
        drawerRow(R.string.settings).performClick();
        SettingsActivity settings = next(main, SettingsActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(android.R.id.content)).findPreference("eula").performClick();
        Intent eula = started(settings, i -> i.getComponent() != null && WebViewActivity.class.getName().equals(i.getComponent().getClassName()));
        // Two runs on the same intent: RESULT_FIRST_USER goes with successClose and
        // RESULT_CANCELED with errorClose, each being the value expected in the result's extra.
        for (int result : new int[] {Activity.RESULT_FIRST_USER, Activity.RESULT_CANCELED}) {
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, eula).setup().get();
            android.webkit.WebView web = page.findViewById(R.id.web_view);
            // The page must load exactly the url passed as an extra and show the title passed with
            // it.
            assertEquals(eula.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
            assertEquals(eula.getStringExtra("title"), page.getTitle().toString());
            // The bridge is the object the page registered under the JavaScript name "Android".
            WebViewActivity.JsBridge bridge = (WebViewActivity.JsBridge) shadowOf(web).getJavascriptInterface("Android");
            if (result == Activity.RESULT_FIRST_USER) bridge.successClose(); else bridge.errorClose();
            assertTrue(page.isFinishing());
            // Both bridge calls finish with RESULT_OK; the outcome is told apart only by the
            // "result" extra.
            assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
            assertEquals(result, shadowOf(page).getResultIntent().getIntExtra("result", -1));
        }
    }
}
