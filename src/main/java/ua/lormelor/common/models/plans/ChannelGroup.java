/*
 * Pairs a group name with its channel list as read from JSON; the getter returns the stored list
 * itself, so changes made to it show in this group.
 */
package ua.lormelor.common.models.plans;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

import ua.lormelor.common.models.Channel;

/**
 * The channels of a plan under an optional group name.
 */
public class ChannelGroup {
    @SerializedName("name")
    private final String name;
    @SerializedName("channels")
    private final ArrayList<Channel> channels;

    public ChannelGroup(String name, ArrayList<Channel> channels) {
        this.name = name;
        this.channels = channels;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Channel> getChannels() {
        return channels;
    }
}
