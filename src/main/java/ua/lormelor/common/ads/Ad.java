/*
 * Ad kinds with an int code; Gson maps INTERSTITIAL to and from the JSON name "1".
 */
package ua.lormelor.common.ads;

import com.google.gson.annotations.SerializedName;

public enum Ad {
    @SerializedName("1")
    INTERSTITIAL(1);
    private final int value;

    Ad(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
