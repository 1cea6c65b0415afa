/*
 * Holds one promoted programme as Gson reads it from JSON, with each field bound to its key by
 * SerializedName. The constructor sets the texts, the start and end and the channel id. It leaves
 * id, image and banner at 0 and null, so they get values only when Gson fills them.
 */
package ua.lormelor.common.models;

import java.util.Date;

import com.google.gson.annotations.SerializedName;

/**
 * A programme promoted at the top of the main list. A channel id above zero ties it to a channel.
 */
public class TopProgram {
    @SerializedName("id")
    private int id;
    @SerializedName("title")
    private final String title;
    @SerializedName("subtitle")
    private final String subtitle;
    @SerializedName("description")
    private final String description;
    @SerializedName("start")
    private final Date start;
    @SerializedName("end")
    private final Date end;
    @SerializedName("channel_id")
    private final int channelId;
    @SerializedName("image")
    private String image;
    @SerializedName("banner")
    private String banner;

    public TopProgram(String title, String subtitle, String description, Date startDate, Date endDate, int channelId) {
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
        this.start = startDate;
        this.end = endDate;
        this.channelId = channelId;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the Date object the field holds, not a copy, so changing it changes this programme.
     */
    public Date getStart() {
        return start;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getImage() {
        return image;
    }

    public String getBanner() {
        return banner;
    }
}
