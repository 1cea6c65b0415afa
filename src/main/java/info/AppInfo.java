package info;

import android.content.Context;
import android.provider.Settings;

import ua.lormelor.lormelor.App;

/**
 * Facts about this installation for support requests and player headers: the device id (the
 * ANDROID_ID the API headers send as X-Device-Id), the app label and its version.
 */
public final class AppInfo {
    /** The build number the User-Agent carries after the version name. */
    private static final int BUILD_NUMBER = 7848;

    private AppInfo() {
    }

    private static Context context() {
        return App.getInstance().getApplicationContext();
    }

    public static String getDeviceId() {
        return Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppName() {
        return App.getAppLabel(context());
    }

    public static String getVersionName() {
        return App.getVersionName(context());
    }

    public static String getVersionCode() {
        return App.getVersionCode(context());
    }

    public static int getBuildNumber() {
        return BUILD_NUMBER;
    }
}
