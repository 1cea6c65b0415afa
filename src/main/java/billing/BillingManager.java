package billing;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import logging.Logger;

import api.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

import vod.provider.PlansCache;
import vod.provider.UserSession;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ua.lormelor.common.models.plans.OrderResponse;
import ua.lormelor.common.models.plans.Price;

/**
 * Wraps one BillingClient for an Activity and registers itself as the purchases listener. Live
 * updates and inventory re-feeds from handleQueryResult both go through onPurchasesUpdated. Each
 * purchase SKU with a known Price is tied to a server order and sent for verification. The
 * listener gets onAllPurchasesProcessed once pendingPurchases is empty.
 */
public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "BillingManager";

    // A reference to BillingListener
    private final BillingListener listener;

    // A reference to billing client
    private BillingClient billingClient;

    // True if billing service is connected now
    private boolean billingReady;

    private HashMap<String, SkuDetails> skuDetailsMap;
    /**
     * When a Price has an entry here, that order id is used once and then removed. Otherwise a new
     * order is requested for it.
     */
    private HashMap<Price, Integer> orderIds;

    // Client's context
    private final Activity activity;

    // Response code returned on when setup was finished
    private int lastSetupResponseCode;

    // tokens we are trying to consume
    private Set<String> pendingConsumeTokens;

    /**
     * allPurchases holds everything reported since the last successful inventory query.
     * pendingPurchases holds those still awaiting a verification response. handleQueryResult
     * clears both before re-feeding.
     */
    private final List<Purchase> pendingPurchases = new ArrayList<>();
    private final List<Purchase> allPurchases = new ArrayList<>();

    /**
     * Listener to the updates that happen when purchases list was updated or consumption of the
     * item was finished
     */
    public interface BillingListener {
        void onSetupComplete();

        void onPurchasesCancelled(List<Purchase> purchases);

        void onPurchasesError(List<Purchase> purchases);

        void onPurchasesLoaded(List<Purchase> purchases);

        void onAllPurchasesProcessed(List<Purchase> purchases);

        void onConsumeFinished(String token, BillingResult result);

    }

    public BillingManager(Activity activity, final BillingListener listener) {
        Log.d(TAG, "Creating Billing client.");
        this.activity = activity;
        this.listener = listener;
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        skuDetailsMap = new HashMap<>();
        orderIds = new HashMap<>();

        Log.d(TAG, "Starting setup.");

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        startConnection(new Runnable() {
            @Override
            public void run() {
                // Notifying the listener that billing client is ready
                BillingManager.this.listener.onSetupComplete();
                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                // The inventory query starts only after onSetupComplete, so the listener always
                // hears of setup before any purchases are loaded.
                queryPurchases2();
            }
        });
    }

    /**
     * Handle a callback that purchases were updated from the Billing library
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Only result.getResponseCode() of 0 with a non-empty list counts as loaded, and 1 counts as cancelled.
        // Every other case, including 0 with an empty list, is reported through onPurchasesError.
        if (result.getResponseCode() == 0
                && purchases.size() > 0) {
            // Both lists get the whole batch before any purchase is handled. Verification
            // responses removing entries therefore can't empty pendingPurchases while later
            // purchases of the batch are still unhandled.
            allPurchases.addAll(purchases);
            pendingPurchases.addAll(purchases);
            listener.onPurchasesLoaded(purchases);
            for (Purchase purchase : purchases) {
                handleVerifiedPurchase(purchase);
            }
        } else if (result.getResponseCode() == 1) {
            Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
            listener.onPurchasesCancelled(purchases);
        } else {
            Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + result.getResponseCode());
            listener.onPurchasesError(purchases);
        }
    }

    /**
     * Start a purchase flow
     */
    public void launchPurchaseFlow(final String sku, final String accountId) {
        launchPurchaseFlowWithOldSkus(sku, null, accountId);
    }

    public void launchPurchaseFlowWithOldSkus(final String sku, final ArrayList<String> oldSkus,
                                              final String accountId) {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                // Retrieve a value for "skuDetails" by calling querySkuDetailsAsync().
                Log.d(TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSkus != null));

                // Only SKUs already returned by querySkuDetailsAsync are in skuDetailsMap. An
                // unknown sku returns here silently and no billing flow is launched.
                SkuDetails skuDetails = skuDetailsMap.get(sku);
                if (skuDetails == null)
                    return;

                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();

                billingClient.launchBillingFlow(activity, flowParams);
            }
        });
    }

    /**
     * Update inventory to the latest known value
     */
    public void queryPurchases2() {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                final long t1 = System.currentTimeMillis();
                // Subscriptions are appended to the in-app result's list so a single
                // handleQueryResult call covers both kinds. If the subscription query fails, only
                // in-app purchases go through.
                final Purchase.PurchasesResult inAppPurchasesResult = billingClient.queryPurchases("inapp");

                Log.i(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - t1)
                        + "ms");
                if (areSubscriptionsSupported2()) {
                    final Purchase.PurchasesResult subscriptionResult
                            = billingClient.queryPurchases("subs");

                    Log.i(TAG, "Querying purchases and subscriptions elapsed time: "
                            + (System.currentTimeMillis() - t1) + "ms");
                    Log.i(TAG, "Querying subscriptions result code: "
                            + subscriptionResult.getResponseCode()
                            + " res: " + subscriptionResult.getPurchasesList().size());

                    if (subscriptionResult.getResponseCode() == 0) {
                        inAppPurchasesResult.getPurchasesList().addAll(
                                subscriptionResult.getPurchasesList());
                    } else {
                        Log.e(TAG, "Got an error response trying to query subscription purchases");
                    }
                } else if (inAppPurchasesResult.getResponseCode() == 0) {
                    Log.i(TAG, "Skipped subscription purchases query since they are not supported");
                } else {
                    Log.w(TAG, "queryPurchases() got an error response code: "
                            + inAppPurchasesResult.getResponseCode());
                }
                // Whether anything is processed depends on inAppPurchasesResult.getResponseCode() alone. A
                // non-zero value drops the batch even when the subscription query succeeded.
                handleQueryResult(inAppPurchasesResult);
            }
        });
    }

    public void querySkuDetailsAsync(final String skuType,
                                             final List<String> skuList, final SkuDetailsResponseListener responseListener) {
        Logger.log("querySkuDetailsAsync");

        for (String sku : skuList) Logger.log("sku %s", sku);

        runWhenReady(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
                skuDetailsParams.setSkusList(skuList).setType(skuType);

                billingClient.querySkuDetailsAsync(skuDetailsParams.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> detailsList) {
                                Logger.log("onSkuDetailsResponse");
                                for (SkuDetails details : detailsList) {
                                    Logger.log("sku %s", details.getSku());
                                    // Each result is cached under details.getSku(), overwriting any
                                    // earlier entry for the same key, so a later purchase flow can
                                    // find it.
                                    skuDetailsMap.put(details.getSku(), details);
                                }
                                // The caller's listener runs only after the cache has been filled,
                                // so it can launch a purchase flow right away.
                                responseListener.onSkuDetailsResponse(result, detailsList);
                            }
                        }
                );
            }
        });
    }

    /**
     * Start a setup and call the provided listener when it is finished. You can only reuse
     * this BillingManager instance after the original setup was completed.
     *
     * @param executeOnSuccess stuff to execute when successfully connected to service
     */
    public void startConnection(final Runnable executeOnSuccess) {
        // Start connecting to service
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                Log.d(TAG, "Setup finished. Response code: " + result.getResponseCode());

                // billingReady is set before executeOnSuccess runs. A runWhenReady call made
                // inside it then executes immediately instead of opening another connection.
                if (result.getResponseCode() == 0) {
                    // Service was connected and the billing client is ready
                    billingReady = true;
                    if (executeOnSuccess != null) executeOnSuccess.run();
                }
                // The code is recorded for every setup outcome, after executeOnSuccess has already
                // run on success.
                lastSetupResponseCode = result.getResponseCode();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Billing service is disconnected
                billingReady = false;
            }
        });
    }

    /**
     * Clean resources
     */
    public void destroy() {
        Log.d(TAG, "Destroying the manager.");
        // The client is released and the field nulled only when billingClient.isReady() holds.
        // handleQueryResult checks for null so a query finishing after destroy does nothing.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    public void consume(final String token) {
        // Generating Consume Response listener
        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                // Consume request code, pass it to the caller
                listener.onConsumeFinished(purchaseToken, result);
            }
        };

        // Skip tokens that were already scheduled for consumption
        if (pendingConsumeTokens == null) {
            // The set is created lazily on first use. Tokens are never removed from it here, so
            // this instance schedules each token at most once.
            pendingConsumeTokens = new HashSet<>();
        } else if (pendingConsumeTokens.contains(token)) {
            Log.i(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        pendingConsumeTokens.add(token);

        // Execute consume request when service is ready
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(token).build();
                billingClient.consumeAsync(consumeParams, onConsumeListener);
            }
        });
    }

    // Checks if subscriptions are supported for current client
    public boolean areSubscriptionsSupported2() {
        BillingResult result = billingClient.isFeatureSupported("subscriptions");
        if (result.getResponseCode() != 0) {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: " + result.getResponseCode());
        }
        return result.getResponseCode() == 0;
    }

    private void handleQueryResult(Purchase.PurchasesResult result) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (billingClient == null || result.getResponseCode() != 0) {
            Log.w(TAG, "Billing client was null or result code (" + result.getResponseCode()
                    + ") was bad - quitting");
            return;
        }

        Log.d(TAG, "Query inventory was successful.");

        // Update the UI and purchases inventory with new list of purchases
        allPurchases.clear();
        // Clearing first makes an inventory result replace what is tracked rather than add to it.
        // The synthetic result with code 0 routes it through the same path as live updates.
        pendingPurchases.clear();
        onPurchasesUpdated(
                BillingResult.newBuilder()
                        .setResponseCode(0)
                        .build(),
                result.getPurchasesList());
    }

    private void handleVerifiedPurchase(Purchase purchase) {
        processPurchaseSkus(purchase);
        Log.d(TAG, "Got a verified purchase: " + purchase);
    }

    private void processPurchaseSkus(final Purchase purchase) {
        // Every SKU of the purchase is handled, and SKUs with no Price in PlansCache are skipped.
        // A purchase with several matching SKUs is sent for verification once per SKU.
        for (String sku : purchase.getSkus()) {
            Price price = PlansCache.findPriceByPgId(sku);
            if (price == null)
                continue;

            if (orderIds != null
                && orderIds.containsKey(price)) {
                sendVerification(purchase, orderIds.get(price));
                orderIds.remove(price);
                continue;
            }

            // The order is created with userId 0 when no user is in the session.
            int userId = 0;
            if (UserSession.getUser() != null)
                userId = UserSession.getUser().id;

            ApiClient.createOrder(
                price.getId(),
                userId,
                new Callback<OrderResponse>() {
                    @Override
                    public void onResponse(Call<OrderResponse> call, Response<OrderResponse> response) {
                        OrderResponse orderResponse = response.body();
                        // A null body or a failed call sends no verification. The purchase then
                        // stays in pendingPurchases and onAllPurchasesProcessed does not fire for
                        // this batch.
                        if (orderResponse != null) {
                            int orderId = orderResponse.getOrderId();
                            sendVerification(purchase, orderId);
                        }
                    }

                    @Override
                    public void onFailure(Call<OrderResponse> call, Throwable t) {
                    }
                });
        }
    }

    private void sendVerification(final Purchase purchase, int orderId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("signed_data", purchase.getOriginalJson());
            jsonObject.put("order_id", orderId);
            // The payload is the JSON {signed_data, order_id}, Base64-encoded with NO_WRAP so it
            // has no line breaks.
            String encodedDataString = Base64.encodeToString(jsonObject.toString().getBytes(), Base64.NO_WRAP);
            Logger.log("encodedDataString: %s", encodedDataString);
            ApiClient.verifyPurchase(encodedDataString, new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    Logger.log("mPurchases size: %s, %s", allPurchases.size(), this);
                    // Retrofit calls onResponse for any HTTP reply, error statuses included, so
                    // any reply counts as processed. Only transport failures keep the purchase
                    // pending.
                    pendingPurchases.remove(purchase);
                    Logger.log("mPurchases size: %s", allPurchases.size());
                    Logger.log("-----");
                    if (pendingPurchases.size() == 0) {
                        listener.onAllPurchasesProcessed(allPurchases);
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * When not ready, the runnable runs only after a successful connection and is dropped if setup
     * fails. Each such call starts its own connection attempt.
     */
    private void runWhenReady(Runnable executeWhenReady) {
        // Run immediately if the billing client is already connected
        if (billingReady) {
            executeWhenReady.run();
        } else {
            // Connect to billing service
            startConnection(executeWhenReady);
        }
    }
}
