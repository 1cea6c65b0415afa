/*
 * Error payload read from the short JSON keys t, h and m, plus an optional list of plans under
 * plans.
 */
package ua.lormelor.common.models;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class CasError {
    @SerializedName("t")
    public ErrorType type;
    @SerializedName("h")
    public String title;
    @SerializedName("m")
    public String message;
    @SerializedName("plans")
    private ArrayList<CasPlan> casPlans;

    /**
     * Parameters come as type, message, title, while the fields are declared as type, title,
     * message; each is assigned by name.
     */
    public CasError(ErrorType type, String message, String title) {
        this.type = type;
        this.title = title;
        this.message = message;
    }

    public ArrayList<CasPlan> getCasPlans() {
        return casPlans;
    }

    public void setCasPlans(ArrayList<CasPlan> casPlans) {
        this.casPlans = casPlans;
    }

    public enum ErrorType {
        FAILED(0),
        TOKEN_EXPIRED(403),
        DEVICE_LIMIT(401),
        @SerializedName("1")
        AUTH_FOR_TRIAL(1),
        @SerializedName("2")
        TRIAL_ENDED(2),
        @SerializedName("3")
        AUTH_TO_SUBSCRIBE(3),
        @SerializedName("4")
        SUBSCRIBE_TO_WATCH(4),
        @SerializedName("5")
        SIMPLE_TEXT(5);

        private final int value;

        ErrorType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
