/*
 * Holds the ISP's branding as Gson reads it from JSON; every field is final and is set once, by
 * the constructor or by Gson. The getters hand back the stored values unchanged, and nothing here
 * checks the colour text or the logo and pattern strings.
 */
package ua.lormelor.common.models;

import com.google.gson.annotations.SerializedName;

/**
 * The look the ISP gives the splash and trial screens.
 */
public class UserInterface {
    @SerializedName("primary_color")
    private final String primaryColor;
    @SerializedName("logo")
    private final String logo;
    @SerializedName("show_powered_by")
    private final boolean showPoweredBy;
    @SerializedName("splash_pattern")
    private final String splashPattern;

    public UserInterface(String primaryColor, String logo, boolean showPoweredBy, String splashPattern) {
        this.primaryColor = primaryColor;
        this.logo = logo;
        this.showPoweredBy = showPoweredBy;
        this.splashPattern = splashPattern;
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    public String getLogo() {
        return logo;
    }

    public boolean isShowPoweredBy() {
        return showPoweredBy;
    }

    public String getSplashPattern() {
        return splashPattern;
    }
}
