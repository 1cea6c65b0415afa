/*
 * Caches the lite EPG data for every known channel and refreshes it from ApiClient once its TTL
 * has passed. The updating flag lets only one fetch run at a time; LiteProgramsCallback clears it
 * when the answer arrives. Fetches are skipped while the device clock is off.
 */
package vod.provider;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import logging.Logger;
import api.ApiClient;
import ua.lormelor.common.models.Channel;
import ua.lormelor.common.models.LitePrograms;
import ua.lormelor.common.models.Program;

/**
 * Contains EPG information for current moment of time.
 */
public class LiteProgramCache {

    static LitePrograms litePrograms;
    /**
     * Set by fetchLitePrograms and cleared by LiteProgramsCallback on success or failure, or by
     * reset.
     */
    static boolean updating; // refresher lock

    static void notifyLiteProgramsUpdated(Context context) {
        sendLiteProgramsBroadcast(context);
    }

    private static void sendLiteProgramsBroadcast(Context context) {
        Intent intent = new Intent("li.prostotv.Broadcast.LiteProgramUpdated");
        context.sendBroadcast(intent);
    }

    public static void reset() {
        litePrograms = null;
        updating = false;
    }

    public static LitePrograms getLitePrograms() {
        return litePrograms;
    }

    public static Program getCurrentProgram(Channel channel) {
        if (litePrograms == null || channel == null) return null;

        Map<Integer, ArrayList<Program>> programsMap = litePrograms.getData();
        int channelId = channel.getId();
        Date now = new Date();

        if (programsMap.keySet().contains(channelId)) {
            for (Program program : programsMap.get(channelId)) {
                // Both bounds are strict, so a program starting at exactly this millisecond is not
                // matched. The first match in list order wins.
                if (program.getStart().before(now) && program.getStop().after(now)) {
                    return program;
                }
            }
        }

        return null;
    }

    /**
     * Collect channel ids and refresh lite programs.
     */
    public static void updateLitePrograms(Context context) {
        Logger.d("updateLitePrograms");
        List<Channel> chl = ChannelManager.getAllChannels();

        if (chl == null) {
            Logger.d("channels == null");
            return;
        }

        long requestedAt = System.currentTimeMillis();

        // With a TTL of 10:00 and a request at 10:01, the data is fetched again; before 10:00 the
        // cached copy is kept.
        if ((litePrograms == null) || (litePrograms.getTtl().getTime() < requestedAt)) {
            // channel ids
            Set<Integer> cids = new LinkedHashSet<>();
            for (Channel chn : chl) cids.add(chn.getId());
            fetchLitePrograms(context, cids);
        }
    }

    static void fetchLitePrograms(Context context, Set<Integer> cids) {
        if (updating) {
            return;
        }

        if (!IspManager.isTimeSettingsOk()) {
            return;
        }

        if (cids.size() < 1) {
            return;
        }

        Logger.d("Will updateLiteProgramsFromRemote");
        updating = true;
        ApiClient.getLitePrograms(cids, new LiteProgramsCallback(context, cids));
    }

}
