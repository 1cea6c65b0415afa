package ua.lormelor.common.models;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * A collection of the main page. For "online" collections ChannelManager resolves channlesIds to
 * the channels it knows and stores them with setChannels.
 */
public class MainCollection {
    @SerializedName("type")
    private final String type;
    @SerializedName("channels_ids")
    private final List<Integer> channlesIds;
    private transient ArrayList<Channel> channels;

    public MainCollection(String type, List<Integer> channlesIds) {
        this.type = type;
        this.channlesIds = channlesIds;
    }

    public String getType() {
        return type;
    }

    public List<Integer> getChannlesIds() {
        return channlesIds;
    }

    public void setChannels(ArrayList<Channel> channels) {
        this.channels = channels;
    }
}
