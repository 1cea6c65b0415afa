package connection;

import android.content.Context;

import app.network.DisplayUtils;

import logging.Logger;

import vod.provider.IspManager;

/**
 * Network state changes and the offline screen's retry come here: when the device has a network,
 * the start-up chain (settings, ISP, playlist, channels) is asked to run. A request already
 * running is not started twice (SettingsLoader keeps one at a time); after IspManager.stop() this
 * is what starts it again.
 */
public final class Connectivity {

    private Connectivity() {
    }

    public static void refresh(Context context) {
        Context appContext = context.getApplicationContext();
        boolean online = DisplayUtils.isOnline(appContext);
        Logger.log("Connectivity.refresh online %s", online);
        if (online) {
            IspManager.start(appContext);
        }
    }
}
