package ua.lormelor.common.models.plans;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

/**
 * A way to pay for a plan: a WEB page or an ANDROID (Play Billing) purchase, each with its prices.
 * An unknown type comes out as null.
 */
public class PaymentGateway {
    @SerializedName("name")
    private final String name;
    @SerializedName("type")
    private final Type type;
    @SerializedName("prices")
    public final ArrayList<Price> prices;

    public PaymentGateway(String name, Type type, ArrayList<Price> prices) {
        this.name = name;
        this.type = type;
        this.prices = prices;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    public ArrayList<Price> getPrices() {
        return prices;
    }

    public enum Type {
        @SerializedName("web")
        WEB,
        @SerializedName("android")
        ANDROID
    }
}
