/*
 * Gson model of one guide entry: its channel, title, start and stop times, archive flag and the
 * two play URLs. getDuration derives the entry's length from the two Date fields.
 */
package ua.lormelor.common.models;

import java.util.Date;

import com.google.gson.annotations.SerializedName;

/**
 * One programme of a channel's guide. The duration is the span from start to stop in ms.
 */
public class Program {
    @SerializedName("id")
    private final long id;
    @SerializedName("channel_id")
    private final int channelId;
    @SerializedName("title")
    private final String title;
    @SerializedName("start")
    private final Date start;
    @SerializedName("stop")
    private final Date stop;
    @SerializedName("has_archive")
    private final boolean hasArchive;
    @SerializedName("url")
    private final String url;
    @SerializedName("timeshift_url")
    private final String timeshiftUrl;

    public Program(long id, int channelId, String title, Date start, Date stop, boolean hasArchive, String url, String timeshiftUrl) {
        this.id = id;
        this.channelId = channelId;
        this.title = title;
        this.start = start;
        this.stop = stop;
        this.hasArchive = hasArchive;
        this.url = url;
        this.timeshiftUrl = timeshiftUrl;
    }

    public long getId() {
        return id;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getTitle() {
        return title;
    }

    public Date getStart() {
        return start;
    }

    public Date getStop() {
        return stop;
    }

    /**
     * Subtracts epoch milliseconds, so a start of 10:00 and a stop of 10:45 give 2,700,000. A stop
     * before the start gives a negative value, and a null start or stop throws
     * NullPointerException.
     */
    public long getDuration() {
        return stop.getTime() - start.getTime();
    }

    public boolean isHasArchive() {
        return hasArchive;
    }

    public String getUrl() {
        return url;
    }

    public String getTimeshiftUrl() {
        return timeshiftUrl;
    }
}
