/*
 * Holds one subscription as Gson reads it from JSON, with every field final and set once. The end
 * is kept twice: expiresAt as a Date and expiresAtTitle as text the server has already written.
 * Nothing here keeps the two in step.
 */
package ua.lormelor.common.models.plans;

import java.util.Date;

import com.google.gson.annotations.SerializedName;

/**
 * A subscription of the user: to a plan (planId) or, by its id, to a channel bundle.
 */
public class Subscription {
    @SerializedName("id")
    private final int id;
    /**
     * This is an int, so when the JSON has no plan_id the field stays 0.
     */
    @SerializedName("plan_id")
    private final int planId;
    @SerializedName("name")
    private final String name;
    @SerializedName("expires_at")
    private final Date expiresAt;
    @SerializedName("expires_at_title")
    private final String expiresAtTitle;
    @SerializedName("recurrent")
    private final boolean recurrent;

    public Subscription(int id, int planId, String name, Date expiresAt, String expiresAtTitle, boolean recurrent) {
        this.id = id;
        this.planId = planId;
        this.name = name;
        this.expiresAt = expiresAt;
        this.expiresAtTitle = expiresAtTitle;
        this.recurrent = recurrent;
    }

    public int getId() {
        return id;
    }

    public int getPlanId() {
        return planId;
    }

    public String getName() {
        return name;
    }

    public Date getExpiresAt() {
        return expiresAt;
    }

    public String getExpiresAtTitle() {
        return expiresAtTitle;
    }

    public boolean isRecurrent() {
        return recurrent;
    }
}
