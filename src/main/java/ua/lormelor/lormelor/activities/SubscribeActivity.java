/*
 * Shows the available plans in a paged carousel and sells their prices, either through an in-app
 * billing flow or by opening a payment URL in a browser. The constructor builds a billing listener
 * and a broadcast receiver; billing setup completion and plan-update broadcasts both lead to
 * queryPrices, which asks billing for details of every Android-gateway price id and writes the
 * returned store prices back into the cached Plan objects. Processed purchases are each consumed,
 * and when the last consume finishes, plans and user are refreshed and the screen closes. The
 * receiver is registered in onResume and unregistered in onPause, and the pager's scroller is
 * swapped by reflection to control how fast pages animate.
 */
package ua.lormelor.lormelor.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.material.tabs.TabLayout;
import com.utg.prostotv.mobile.R;

import app.media.FeatureGate;
import app.media.LocaleHelper;

import billing.BillingManager;

import logging.Logger;

import api.ApiClient;
import api.ApiHeaders;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import vod.provider.ChannelManager;
import vod.provider.IspManager;
import vod.provider.PlansCache;
import vod.provider.UserSession;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ua.lormelor.common.models.SettingsResponse;
import ua.lormelor.common.models.plans.PaymentGateway;
import ua.lormelor.common.models.plans.Plan;
import ua.lormelor.common.models.plans.Price;
import ua.lormelor.lormelor.App;
import ua.lormelor.lormelor.adapters.PlansPagerAdapter;
import ua.lormelor.lormelor.fragments.PlansPagerPageFragment;
import ua.lormelor.lormelor.views.SplashScreen;

public class SubscribeActivity extends AppCompatActivity
{
    /**
     * Set just before the browser payment page is launched; the next onResume shows a wait dialog
     * and clears it, so it fires once per launch.
     */
    private boolean paymentOpened = false;
    /**
     * Stays true until the first setupPager call that finds plans; a restored instance state
     * clears it in onCreate, so the intro scroll does not replay after recreation.
     */
    private boolean firstLoad = true;
    /**
     * Set only when billing setup completes; queryPrices and purchasePrice do nothing until then.
     */
    private boolean billingReady = false;
    /**
     * Blocks a second price query from starting while one is being built.
     */
    private boolean pricesLoading = false;

    @BindView(R.id.root_view)                                    View rootView;
    @BindView(R.id.plans_pager)                      ViewPager plansPagerView;
    @BindView(R.id.pager_dots)                             TabLayout pagerDots;
    @BindView(R.id.name)                                    TextView title;
    @BindView(R.id.progress)                                    View progress;
    @BindView(R.id.title_container)                     LinearLayout titleContainer;
    @BindView(R.id.splash)                             SplashScreen splashScreen;
    private                                         PlansPagerAdapter pagerAdapter;
    private                 ArrayList<Plan> plans;
    private                                        BillingManager billingHelper;

    /**
     * Purchases awaiting consumption: filled by onAllPurchasesProcessed and drained token by token
     * in onConsumeFinished, which closes the screen once it is empty.
     */
    private final List<Purchase> purchases = new ArrayList<>();

    /**
     * Holds the latest dialog from showProgressDialog; dismissProgress dismisses only the one
     * referenced here.
     */
    ProgressDialog progressDialog;

    /**
     * Listener and receiver are built here, before onCreate runs, so billingListener is already
     * set when onCreate hands it to BillingManager.
     */
    public SubscribeActivity()
    {
        this.billingListener = new BillingManager.BillingListener() {
            @Override
            public void onSetupComplete() {
                SubscribeActivity activity = SubscribeActivity.this;
                activity.billingReady = true;
                // Plans may have been cached before billing was ready, in which case earlier
                // queryPrices calls returned early; this call fills in the prices.
                activity.queryPrices();
            }

            @Override
            public void onPurchasesLoaded(@NonNull List<Purchase> purchases)
            {
                // A non-empty list means purchases are pending, so a non-cancelable wait dialog
                // stays up until consumption completes.
                if (purchases.size() > 0) {
                    showProgressDialog();
                }
            }

            @Override
            public void onPurchasesCancelled(@NonNull List<Purchase> purchases) {

            }

            @Override
            public void onPurchasesError(@NonNull List<Purchase> purchases) {

            }

            @Override
            public void onAllPurchasesProcessed(@NonNull List<Purchase> purchases)
            {
                // The list is replaced with exactly this batch before any consume starts, so
                // onConsumeFinished counts down against these tokens only.
                SubscribeActivity.this.purchases.clear();
                SubscribeActivity.this.purchases.addAll(purchases);
                for (Purchase purchase: purchases) {
                    billingHelper.consume(purchase.getPurchaseToken());
                }
            }

            @Override
            public void onConsumeFinished(@NonNull String token, @NonNull com.android.billingclient.api.BillingResult result)
            {
                // Every entry whose getPurchaseToken() equals the finished token is removed, duplicates included.
                List<Purchase> removedPurchases = new ArrayList<>();
                for (Purchase item : purchases) {
                    if (item.getPurchaseToken().equals(token)) {
                        removedPurchases.add(item);
                    }
                }
                // Matches are collected first and removed afterwards, because removing inside the
                // for-each loop would throw ConcurrentModificationException.
                purchases.removeAll(removedPurchases);
                // Only the last finished consume passes this check: with two pending purchases,
                // the first callback leaves one entry and does nothing, the second empties the
                // list, refreshes plans and user, and finishes.
                if (purchases.size() == 0) {
                    dismissProgress();
                    PlansCache.updatePlans(SubscribeActivity.this);
                    UserSession.updateUser(SubscribeActivity.this);
                    finish();
                }
            }
        };

        this.plansReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String event = intent.getAction();
                switch (event) {
                    case "li.prostotv.Broadcast.AppStateChanged":
                        // The splash covers the screen whenever App reports it is not ready, and
                        // is hidden again on the next state change once it is.
                        if (App.isReady()) {
                            splashScreen.setVisibility(View.GONE);
                        } else {
                            splashScreen.setVisibility(View.VISIBLE);
                        }
                        break;

                    case "li.prostotv.Broadcast.PlansUpdated":
                        // Rebuilds the pager from the refreshed cache with no preselected plan;
                        // queryPrices then fetches store prices for the new Plan objects, which
                        // carry none yet.
                        setupPager(null, false);
                        queryPrices();
                        dismissProgress();
                        UserSession.updateUser(SubscribeActivity.this);
                        break;
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The inflater factory has to be installed before super.onCreate, because AppCompat
        // installs its own factory there and a LayoutInflater accepts only one.
        androidx.core.view.LayoutInflaterCompat.setFactory2(
            this.getLayoutInflater(),
            new com.mikepenz.iconics.context.IconicsLayoutInflater2(this.getDelegate())
        );
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so the inflated views take its attributes.
        applyTheme();
        setContentView(R.layout.activity_subscribe);
        ButterKnife.bind(this);

        // Creating the manager starts billing setup; its completion calls queryPrices through the
        // listener.
        billingHelper = new BillingManager(this, billingListener);

        if (savedInstanceState != null) {
            firstLoad = false;
        }

        Plan selectedPlan = null;

        boolean openPrices = false;
        title.setText(R.string.subscribe_activity_default_title);

        Intent data = getIntent();
        if (data != null) {
            String inputTitle = data.getStringExtra("title");
            if (inputTitle != null) {
                title.setText(inputTitle);
            }

            // The default -1 and any id of zero or below mean no preselection; an id missing from
            // PlansCache also leaves selectedPlan null.
            int selectedPlanId = data.getIntExtra("plan_id", -1);
            if (selectedPlanId > 0) {
                Plan plan = PlansCache.findPlanById(selectedPlanId);
                if (plan != null) {
                    selectedPlan = plan;
                }
            }

            openPrices = data.getBooleanExtra("open_prices", false);
        }

        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                onRootLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
            }
        });

        if (Build.VERSION.SDK_INT < 21) {
            // Extra top padding on pre-Lollipop devices
            rootView.setPadding(0, 10, 0, 0);
        }

        Interpolator sInterpolator = new AccelerateDecelerateInterpolator();
        // Page changes during the intro take a fixed 1200 ms; the scroller is replaced by
        // useSlowScroller once the intro ends.
        setPagerScroller(new FixedDurationScroller(plansPagerView.getContext(), sInterpolator));

        setupPager(selectedPlan, openPrices);
        // Usually returns early here because billing setup has not finished; onSetupComplete
        // repeats the call.
        queryPrices();

        int statusBarHeight = getStatusBarHeight();
        Logger.log("statusBarHeight %s ", statusBarHeight);
        // A status bar height of 0 means the dimen was not found, so the title keeps its layout
        // margin.
        if (statusBarHeight > 0) {
            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) titleContainer.getLayoutParams();
            layoutParams.topMargin = statusBarHeight;
            titleContainer.setLayoutParams(layoutParams);
        }

        ApiClient.getSettings(new Callback<SettingsResponse>() {
            @Override
            public void onResponse(@NonNull Call<SettingsResponse> call, @NonNull Response<SettingsResponse> response) {
                // The response can arrive after the activity is destroyed; showing a dialog then
                // is skipped.
                if (getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                    String rottedDate = response.headers().get("x-device-rotten-at");
                    // Any non-empty value of the header triggers the dialog; the value itself is
                    // not parsed.
                    if (rottedDate != null && rottedDate.length() > 0) {
                        showRottedDialog();
                    }
                }
            }

            // A failed settings request is ignored and the screen works as usual.
            @Override public void onFailure(@NonNull Call<SettingsResponse> call, @NonNull Throwable t) {}
        });
    }

    @Override
    public void onDestroy()
    {
        if (billingHelper != null) {
            billingHelper.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // that case is swallowed.
        try {
            unregisterReceiver(plansReceiver);
        } catch (IllegalArgumentException ignored) {

        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refreshes plans whenever the activity returns from the stopped state, such as after the
        // browser payment page.
        PlansCache.updatePlans(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered on every resume to pair with the unregister in onPause.
        IntentFilter filter = new IntentFilter();
        filter.addAction("li.prostotv.Broadcast.PlansUpdated");
        filter.addAction("li.prostotv.Broadcast.AppStateChanged");
        registerReceiver(plansReceiver, filter);

        // Returning from the payment page shows a wait dialog; the PlansUpdated broadcast
        // dismisses it.
        if (paymentOpened) {
            showProgressDialog();
        }

        paymentOpened = false;
    }

    public void showRottedDialog()
    {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(SubscribeActivity.this)
                .content(R.string.rotted_message)
                .positiveText(R.string.button_ok)
                .negativeText(R.string.later)
                .onPositive((dialog, which) -> {
                    // Only the positive button resets data; the negative one just closes the
                    // dialog.
                    onRottedDialogClick(dialog, which);
                });

        builder.show();
    }

    /**
     * Clears ISP and channel state under the current language, then rebuilds the session: a
     * signed-in user gets a token refresh, otherwise IspManager is started.
     */
    public void dropData()
    {
        Logger.log("dropData");
        Context context = LocaleHelper.applyLanguage(this);
        // Falls back to the activity itself when applyLanguage yields no context.
        context = context == null ? this: context;


        ApiHeaders.setLanguage(LocaleHelper.getLanguageCode(this));
        IspManager.clearIsp();
        ChannelManager.clear();
        App.updateReadiness();

        if (UserSession.getUser() != null) {
            UserSession.refreshToken(context);
        } else {
            IspManager.start(context);
        }
    }

    public void openPaymentUrl(int price)
    {
        // Set before leaving the app so that onResume knows to show the wait dialog on return.
        paymentOpened = true;
        String url = ApiClient.getPaymentUrl(price);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    public void purchasePrice(Price price)
    {
        // Does nothing before billing is ready; the price's gateway id is used as the "inapp"
        // product id.
        if (billingHelper != null && billingReady) {
            String pgPriceId = price.getPgPriceId();
            billingHelper.launchPurchaseFlow(pgPriceId, "inapp");
        }
    }

    @OnClick(R.id.close)
    public void close() {
        finish();
    }

    private void setupPager(Plan topPlan, boolean previewPlan)
    {
        Logger.log("createPager %s", previewPlan);
        // Time in ms before the first page is previewed, longer below API 21.
        int firstPageDelay = Build.VERSION.SDK_INT < 21 ? 3300 : 2700;

        // A null list means plans are not loaded yet; the spinner stays until a PlansUpdated
        // broadcast calls this again.
        plans = PlansCache.getPlans();
        if (plans != null) {
            // setAdapter resets the pager to page 0, so the current page is saved first and
            // restored after the new adapter is attached.
            int position = plansPagerView.getCurrentItem();
            plansPagerView.setClipToPadding(false);

            int padding = getResources().getDimensionPixelSize(R.dimen.plans_page_padding);
            plansPagerView.setPadding(padding, 0, padding, 0);
            plansPagerView.setPageMargin(0);

            pagerDots.setupWithViewPager(plansPagerView, true);
            pagerAdapter = new PlansPagerAdapter(getSupportFragmentManager(), plans);
            plansPagerView.setAdapter(pagerAdapter);
            plansPagerView.setCurrentItem(position);

            progress.setVisibility(View.GONE);

            // Intro with no preselected plan: jump to the last page, animate back to the first
            // after 1000 ms, then preview it after firstPageDelay. With a preselected plan: jump
            // to it and, when asked and the plan can be bought, open its bottom sheet after 1000
            // ms.
            if (firstLoad) {
                if (topPlan == null) {
                    plansPagerView.setCurrentItem(plans.size() - 1, false);
                    Handler handler = new Handler();
                    handler.postDelayed(this::scrollToFirstPage, 1000);
                    handler.postDelayed(this::notifyPageShown, firstPageDelay);
                } else {
                    useSlowScroller();
                    int index = plans.indexOf(topPlan);
                    plansPagerView.setCurrentItem(index, false);

                    if (previewPlan && topPlan.isCanBuy()) {
                        new Handler().postDelayed(() -> {
                            showPlanBottomSheet();
                        }, 1000);
                    }
                }
                firstLoad = false;
            } else {
                useSlowScroller();
            }
        } else {
            progress.setVisibility(View.VISIBLE);
        }
    }

    private void scrollToFirstPage()
    {
        plansPagerView.setCurrentItem(0, true);
    }

    /**
     * Ends the intro by switching to the slow scroller and previewing whichever page is current.
     */
    private void notifyPageShown()
    {
        useSlowScroller();
        Fragment fragment = pagerAdapter.getCurrentFragment();
        if (fragment instanceof PlansPagerPageFragment) {
            ((PlansPagerPageFragment) fragment).previewPlan();
        }
    }

    private void showPlanBottomSheet()
    {
        Fragment fragment = pagerAdapter.getCurrentFragment();
        if (fragment instanceof PlansPagerPageFragment) {
            ((PlansPagerPageFragment) fragment).showBottomSheetDialog();
        }
    }

    private void onRottedDialogClick(MaterialDialog dialog, DialogAction which)
    {
        dropData();
    }

    private void useSlowScroller()
    {
        LinearInterpolator mInterpolator = new LinearInterpolator() {
            @Override
            public float getInterpolation(float t) {
                // Quintic ease-out: fast start, slow finish
                t -= 1.0f;
                // Example: at t = 0.5, t becomes -0.5, (-0.5)^5 = -0.03125, so the result is
                // 0.96875 and the scroll is about 97% done halfway through its time.
                return t * t * t * t * t + 1;
            }
        };

        Scroller pagerScroller = new Scroller(plansPagerView.getContext(), mInterpolator);
        setPagerScroller(pagerScroller);
    }

    /**
     * Replaces ViewPager's private mScroller through reflection; if the field is missing or
     * inaccessible, the exception is swallowed and the current scroller stays.
     */
    private void setPagerScroller(Scroller scroller) {
        try {
            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            mScroller.set(this.plansPagerView, scroller);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException ignored) {

        }
    }

    private void applyTheme() {
        // Picks the night or the regular subscriptions theme according to FeatureGate.
        if (FeatureGate.isEnabled(this)) {
            this.setTheme(R.style.AppTheme_Subscriptions_Night);
        } else {
            this.setTheme(R.style.AppTheme_Subscriptions);
        }
    }

    private void onRootLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        updatePagerDotsVisibility();
    }

    /**
     * Every returned SkuDetails is matched by id against every Android-gateway price; a match gets
     * the store's formatted price string, and currencyDisplay is cleared because that string
     * already includes the currency.
     */
    private void onSkuDetailsLoaded(@NonNull com.android.billingclient.api.BillingResult result, @Nullable List skuDetailsList)
    {
        if (skuDetailsList != null && skuDetailsList.size() > 0) {

            for (Object obj: skuDetailsList) {
                SkuDetails skuDetail = (SkuDetails) obj;

                for (Plan plan: plans) {
                    for (PaymentGateway paymentGateway: plan.getPaymentGateways()) {
                        if (paymentGateway.getType() == PaymentGateway.Type.ANDROID) {
                            for (Price price: paymentGateway.getPrices()) {
                                String skuDetailPriceId = skuDetail.getSku();
                                if (price.getPgPriceId() != null && price.getPgPriceId().equals(skuDetailPriceId)) {
                                    System.out.println("my_debug: update price; price id " + price.getPgPriceId());
                                    price.value = skuDetail.getPrice();
                                    price.currencyDisplay = "";
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the platform's status_bar_height dimen in pixels; returns 0 when it is missing or the
     * lookup throws.
     */
    private int getStatusBarHeight()
    {
        int result = 0;

        try {
            int resourceId;
            resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }

        } catch (Exception e) {

        }

        return result;
    }

    private void showProgressDialog()
    {
        // Non-cancelable, so it stays until dismissProgress runs.
        progressDialog = new ProgressDialog(SubscribeActivity.this, R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.dialog_please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void dismissProgress()
    {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void queryPrices()
    {
        // Requires loaded plans, a billing manager whose setup has completed, and no query in
        // progress; otherwise the call is a no-op.
        if (plans == null || billingHelper == null || !billingReady || pricesLoading) {
            return;
        }

        pricesLoading = true;
        ArrayList<String> skuList = new ArrayList<>();

        for (Plan plan: plans) {
            for (PaymentGateway paymentGateway: plan.getPaymentGateways()) {
                if (paymentGateway.getType() == PaymentGateway.Type.ANDROID) {
                    for (Price price: paymentGateway.getPrices()) {
                        if (price.getPgPriceId() != null) {
                            skuList.add(price.getPgPriceId());
                        }
                    }
                }
            }
        }

        // Results arrive later in the callback, which updates the Plan objects held in plans.
        billingHelper.querySkuDetailsAsync("inapp", skuList, (billingResult, list) -> {
            onSkuDetailsLoaded(billingResult, list);
        });

        // Cleared as soon as the request is dispatched rather than when the callback arrives.
        pricesLoading = false;
    }

    private void updatePagerDotsVisibility()
    {
        // Heights are in pixels: a root of 1000 px hides the dots, 1200 px shows them; anything
        // under 1100 hides them.
        int rootHeight = rootView.getHeight();
        if (rootHeight < 950) {
            pagerDots.setVisibility(View.GONE);
        } else if (rootHeight < 1100) {
            pagerDots.setVisibility(View.GONE);
        } else {
            pagerDots.setVisibility(View.VISIBLE);
        }
    }

    private BillingManager.BillingListener billingListener;
    private BroadcastReceiver plansReceiver;
    /**
     * Both startScroll overloads ignore any requested duration and always animate for durationMs,
     * 1200 ms.
     */
    public class FixedDurationScroller extends Scroller {

        private int durationMs = 1200;

        public FixedDurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.durationMs);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, this.durationMs);
        }
    }
}
