/*
 * Caches subscription plans from ApiClient, trimmed to the payment gateway types the app supports,
 * and answers lookups of plans, gateways and prices. updatePlans lets only one request run at a
 * time. On success it filters the plans, updates ChannelManager's filtered channels and
 * categories, recomputes the special offer flag and broadcasts. setSupportedGatewayTypes must
 * receive a non-empty list before an answer arrives; otherwise filtering throws AssertionError.
 */
package vod.provider;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;
import api.ApiClient;
import api.ApiErrors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ua.lormelor.common.models.APIError;
import ua.lormelor.common.models.plans.PaymentGateway;
import ua.lormelor.common.models.plans.Plan;
import ua.lormelor.common.models.plans.PlansResponse;
import ua.lormelor.common.models.plans.Price;

public class PlansCache {

    private static ArrayList<Plan> plans;
    private static List<PaymentGateway.Type> supportedGatewayTypes;
    /**
     * Despite its name, this works as an in-flight flag. It is set when a request is sent and
     * cleared by either callback, and while it is set, updatePlans returns at once.
     */
    private static boolean specialOfferChecked = false;
    private static boolean hasSpecialOffer;

    static void checkSpecialOffers() {
        checkHasSpecialOffer();
    }

    private static void sendPlansBroadcast(Context context) {
        Intent intent = new Intent("li.prostotv.Broadcast.PlansUpdated");
        context.sendBroadcast(intent);
    }

    /**
     * A special value of "1" parses to 1.0 and sets the flag; "0.5" does not. "abc" is logged and
     * skipped. The labelled break leaves all three loops on the first hit.
     */
    private static void checkHasSpecialOffer() {
        hasSpecialOffer = false;

        plansLoop:
        for (Plan plan : plans) {
            for (PaymentGateway pg : plan.paymentGateways) {
                for (Price price : pg.prices) {
                    if (price.specialValue == null) continue;

                    try {
                        Logger.d("special value %s", price.specialValue);
                        float spv = Float.parseFloat(price.getSpecialValue());
                        if (spv == 1.0f) {
                            hasSpecialOffer = true;
                            break plansLoop;
                        }
                    } catch (NumberFormatException e) {
                        Logger.d("NumberFormatException %s", price.specialValue);
                        e.printStackTrace();
                    }
                }
            }
        }

        Logger.d("checkHasSpecialOffer %s", hasSpecialOffer);
    }

    /**
     * Each plan is changed in place. Its gateway list is replaced by one holding only supported
     * types, and gateways without a type are dropped. With gateways [A, B] and supported [A] the
     * plan keeps [A]; a plan with none supported keeps an empty list.
     */
    private static ArrayList<Plan> filterPaymentGateways(ArrayList<Plan> pl) {
        if (supportedGatewayTypes == null) throw new AssertionError("mSupportedPaymentGatewayTypes cannot be null");
        if (supportedGatewayTypes.size() < 1) throw new AssertionError("mSupportedPaymentGatewayTypes cannot be empty");

        for (Plan p : pl) {
            ArrayList<PaymentGateway> pgl = new ArrayList<>();

            for (PaymentGateway pg : p.getPaymentGateways()) {
                if ((pg.getType() != null) && supportedGatewayTypes.contains(pg.getType())) {
                    pgl.add(pg);
                }
            }

            p.paymentGateways = pgl;
        }

        return pl;
    }

    /**
     * Needs plans to be loaded. Prices are compared by id, and the first gateway holding a match
     * is returned; a null price matches nothing and yields null.
     */
    public static PaymentGateway findGatewayByPrice(Price price) {
        for (Plan p : plans) {
            ArrayList<PaymentGateway> pg = p.getPaymentGateways();
            if ((pg == null) || (price == null)) continue;
            for (PaymentGateway pgw : pg) {
                ArrayList<Price> pr = pgw.getPrices();
                if (pr == null) continue;
                for (Price pre : pr) if (pre.getId() == price.getId()) return pgw;
            }
        }

        return null;
    }

    /**
     * Needs plans to be loaded; a null argument matches no price because equals(null) is false.
     */
    public static Price findPriceByPgId(String pgPriceId) {
        for (Plan p : plans) {
            ArrayList<PaymentGateway> pg = p.getPaymentGateways();
            if (pg != null) {
                for (PaymentGateway pgw : pg) {
                    ArrayList<Price> pr = pgw.getPrices();
                    if (pr != null) {
                        for (Price pre : pr)
                            if (pre.getPgPriceId() != null && pre.getPgPriceId().equals(pgPriceId)) return pre;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the first plan with this id, or null when none matches or plans have not loaded.
     */
    public static Plan findPlanById(int planId) {
        Plan plan = null;
        if (plans != null) {
            for (Plan p : plans) {
                if (p.getId() == planId) {
                    plan = p;
                    break;
                }
            }
        }

        return plan;
    }

    public static ArrayList<Plan> getPlans() {
        return plans;
    }

    public static void setSupportedGatewayTypes(List<PaymentGateway.Type> types) {
        PlansCache.supportedGatewayTypes = types;
    }

    public static void updatePlans(final Context context) {
        if (specialOfferChecked) return;

        Logger.d("updatePlans");
        specialOfferChecked = true;
        Callback<PlansResponse> plansCb = new Callback<PlansResponse>() {
            @Override
            public void onFailure(Call<PlansResponse> call, Throwable t) {
                specialOfferChecked = false;
            }

            @Override
            public void onResponse(Call<PlansResponse> call, Response<PlansResponse> response) {
                // The flag is cleared first so that the call after a token refresh can pass the
                // guard.
                specialOfferChecked = false;
                PlansResponse plansResponse = response.body();

                if (plansResponse != null) {
                    // Plans are stored before ChannelManager and the special offer check run,
                    // since those read the new list.
                    plans = filterPaymentGateways(plansResponse.getPlans());
                    ChannelManager.updateFilteredChannels();
                    ChannelManager.updateTopCategoriesAvailability();
                    PlansCache.checkSpecialOffers();
                    sendPlansBroadcast(context);
                }
                else if (ApiErrors.isTokenExpired(response)) {
                    UserSession.refreshToken(context, new UserSession.SessionCallback() {
                        @Override
                        public void onRefreshed() {
                            updatePlans(context);
                        }

                        @Override
                        public void onError(APIError error) {  }
                    });
                }
                else if (ApiErrors.isUnauthorized(response)) {
                    UserSession.logout(context);
                }
            }
        };

        ApiClient.getPlans(plansCb);
    }
}
