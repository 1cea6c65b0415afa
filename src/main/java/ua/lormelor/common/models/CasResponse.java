/*
 * Holds the reply fields: a playback URL, a Cas block, an ad, an error, a message and a list of
 * plans, each read from a short JSON key. The constructor and getters only store and return them,
 * and every field is also public.
 */
package ua.lormelor.common.models;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

import ua.lormelor.common.ads.Ad;

public class CasResponse {
    @SerializedName("p")
    public String playbackUrl;
    @SerializedName("c")
    public Cas cas;
    @SerializedName("a")
    public Ad ad;
    @SerializedName("e")
    public CasError error;
    @SerializedName("m")
    public String message;
    @SerializedName("plans")
    public ArrayList<CasPlan> casPlans;

    public CasResponse(String playbackUrl, Cas cas, Ad ad, CasError error, String message, ArrayList<CasPlan> casPlans) {
        this.playbackUrl = playbackUrl;
        this.cas = cas;
        this.ad = ad;
        this.error = error;
        this.message = message;
        this.casPlans = casPlans;
    }

    public Ad getAd() {
        return ad;
    }

    public Cas getCas() {
        return cas;
    }

    public ArrayList<CasPlan> getCasPlans() {
        return casPlans;
    }

    public CasError getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public String getPlaybackUrl() {
        return playbackUrl;
    }

    /**
     * Non-static inner class, so creating one outside this class needs an enclosing CasResponse
     * instance; JSON key i holds time and l holds url.
     */
    public class Cas {
        @SerializedName("i")
        public int time;
        @SerializedName("l")
        public String url;

        public Cas(String url, int time) {
            this.url = url;
            this.time = time;
        }

        public int getTime() {
            return time;
        }

        public String getUrl() {
            return url;
        }
    }
}
