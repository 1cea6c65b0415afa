/*
 * Carries one plan as Gson reads it from JSON: its name and display texts, whether it can be
 * bought, its channels in groups and the ways to pay. All fields are final except paymentGateways,
 * which is public and writable so the list can be swapped after parsing. footer is public too, but
 * it is final and can only be read.
 */
package ua.lormelor.common.models.plans;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

/**
 * A subscription plan. PlansCache replaces paymentGateways with the gateways the app supports.
 */
public class Plan {
    @SerializedName("id")
    private final int id;
    @SerializedName("name")
    private final String name;
    @SerializedName("subtitle")
    private final String subtitle;
    @SerializedName("description")
    private final String description;
    @SerializedName("button")
    private final String button;
    @SerializedName("footer")
    public final String footer;
    @SerializedName("can_buy")
    private final boolean canBuy;
    @SerializedName("channels")
    private final ArrayList<ChannelGroup> channels;
    /**
     * getPaymentGateways returns whatever list was last assigned here, so reads after a
     * replacement see the new list and never the parsed one.
     */
    @SerializedName("payment_gateways")
    public ArrayList<PaymentGateway> paymentGateways;

    public Plan(int id,
                String name,
                String subtitle,
                String description,
                String button,
                String footer,
                boolean canBuy,
                ArrayList<ChannelGroup> channels,
                ArrayList<PaymentGateway> paymentGateways) {
        this.id = id;
        this.name = name;
        this.subtitle = subtitle;
        this.description = description;
        this.button = button;
        this.footer = footer;
        this.canBuy = canBuy;
        this.channels = channels;
        this.paymentGateways = paymentGateways;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }

    public String getButton() {
        return button;
    }

    /**
     * Mirrors the JSON can_buy flag as given; nothing in this class weighs it against the user's
     * subscriptions.
     */
    public boolean isCanBuy() {
        return canBuy;
    }

    public ArrayList<ChannelGroup> getChannels() {
        return channels;
    }

    public ArrayList<PaymentGateway> getPaymentGateways() {
        return paymentGateways;
    }
}
