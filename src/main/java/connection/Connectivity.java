package connection;

import android.content.Context;

import app.network.DisplayUtils;

import logging.Logger;

import ua.lormelor.lormelor.App;

import vod.provider.IspManager;

/**
 * Network state changes and the offline screen's retry come here: once the device has a network
 * again and start-up has not finished, the start-up chain (settings, ISP, playlist, channels) is
 * run again.
 */
public final class Connectivity {

    private Connectivity() {
    }

    public static void refresh(Context context) {
        Context appContext = context.getApplicationContext();
        boolean online = DisplayUtils.isOnline(appContext);
        Logger.log("Connectivity.refresh online %s, ready %s", online, App.isReady());
        if (online && !App.isReady()) {
            IspManager.start(appContext);
        }
    }
}
