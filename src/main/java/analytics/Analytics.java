package analytics;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

/**
 * The second analytics backend beside FirebaseAnalytics: Facebook app events. Callers log the same
 * event name (and bundle) to both.
 */
public final class Analytics {
    private final AppEventsLogger logger;

    private Analytics(Context context) {
        logger = AppEventsLogger.newLogger(context);
    }

    public static Analytics getInstance(Context context) {
        return new Analytics(context);
    }

    public void logEvent(String event) {
        logger.logEvent(event);
    }

    public void logEvent(String event, Bundle parameters) {
        logger.logEvent(event, parameters);
    }
}
