package ua.lormelor.common.models;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

/**
 * A category of top channels; ChannelManager serves it under the virtual ids from 100000 on.
 */
public class TopCategory {
    @SerializedName("channels")
    private final ArrayList<Channel> channels;

    public TopCategory(ArrayList<Channel> channels) {
        this.channels = channels;
    }

    public ArrayList<Channel> getChannels() {
        return channels;
    }
}
