/*
 * Holds a user's profile, balances and subscriptions in public final fields, with has* checks for
 * the optional text fields and two linear searches over the subscription list.
 */
package ua.lormelor.common.models;

import java.util.ArrayList;
import java.util.Date;

import ua.lormelor.common.models.plans.Plan;
import ua.lormelor.common.models.plans.Subscription;

public class User {
    public final int id;
    public final String name;
    public final String email;
    public final String avatar;
    public final String phone;
    public final Date trialStartedAt;
    public final ArrayList<Subscription> subscriptions;
    public final Vod vod;
    public final float balance;
    public final float recommendedBalance;
    public final String status;
    public final boolean isActive;

    public User(int id,
                String name,
                String email,
                String avatar,
                String phone,
                Date trialStartedAt,
                ArrayList<Subscription> subscriptions,
                Vod vod,
                float balance,
                float recommendedBalance,
                String status,
                boolean isActive) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.avatar = avatar;
        this.phone = phone;
        this.trialStartedAt = trialStartedAt;
        this.subscriptions = subscriptions;
        this.vod = vod;
        this.balance = balance;
        this.recommendedBalance = recommendedBalance;
        this.status = status;
        this.isActive = isActive;
    }

    /**
     * Returns the first subscription with the given id, or null when none matches; a null
     * subscriptions list throws NullPointerException in the loop.
     */
    public Subscription findSubscriptionById(int id) {
        for (Subscription subscription : subscriptions) {
            if (subscription.getId() == id) return subscription;
        }
        return null;
    }

    public boolean getIsActive() {
        return isActive;
    }

    public String getStatus() {
        return status;
    }

    public ArrayList<Subscription> getSubscriptions() {
        return subscriptions;
    }

    /**
     * Null and the empty string both count as no avatar; the other has* checks follow the same
     * rule.
     */
    public boolean hasAvatar() {
        return avatar != null && avatar.length() > 0;
    }

    public boolean hasEmail() {
        return email != null && email.length() > 0;
    }

    public boolean hasName() {
        return name != null && name.length() > 0;
    }

    public boolean hasPhone() {
        return phone != null && phone.length() > 0;
    }

    /**
     * Matches on plan id alone, comparing getPlanId() with plan.getId(); the first match is
     * returned, or null when none matches.
     */
    public Subscription validSubscriptionForPlan(Plan plan) {
        for (Subscription subscription : subscriptions) {
            if (subscription.getPlanId() == plan.getId()) return subscription;
        }
        return null;
    }
}
