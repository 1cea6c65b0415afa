package ua.lormelor.common.models.plans;

import com.google.gson.annotations.SerializedName;

/**
 * One price of a gateway. pgPriceId is the gateway's own id of the price (the SKU for ANDROID).
 * A specialValue, when set, is the offer price shown next to the crossed-out value.
 */
public class Price {
    @SerializedName("id")
    private final int id;
    @SerializedName("pg_price_id")
    private final String pgPriceId;
    @SerializedName("value")
    public String value;
    @SerializedName("special_value")
    public String specialValue;
    @SerializedName("currency_display")
    public String currencyDisplay;
    @SerializedName("period_display")
    private final String periodDisplay;
    @SerializedName("description")
    private final String description;

    public Price(int id, String pgPriceId, String value, String specialValue, String currencyDisplay, String periodDisplay, String description) {
        this.id = id;
        this.pgPriceId = pgPriceId;
        this.value = value;
        this.specialValue = specialValue;
        this.currencyDisplay = currencyDisplay;
        this.periodDisplay = periodDisplay;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public String getPgPriceId() {
        return pgPriceId;
    }

    public String getValue() {
        return value;
    }

    public String getSpecialValue() {
        return specialValue;
    }

    public String getCurrencyDisplay() {
        return currencyDisplay;
    }

    public String getPeriodDisplay() {
        return periodDisplay;
    }

    public String getDescription() {
        return description;
    }
}
