package ua.lormelor.common.models;

import com.google.gson.annotations.SerializedName;

/**
 * A channel category from the playlist, or one of the virtual categories ChannelManager builds
 * (all, favourites, top, available). Identity is the id alone.
 */
public class ChannelCategory {
    @SerializedName("id")
    private final long id;
    @SerializedName("order")
    private final int order;
    @SerializedName("name")
    private final String name;
    @SerializedName("image")
    private final String image;
    @SerializedName("banner")
    private final String banner;

    public ChannelCategory(long id, int order, String name, String image, String banner) {
        this.id = id;
        this.order = order;
        this.name = name;
        this.image = image;
        this.banner = banner;
    }

    public long getId() {
        return id;
    }

    public int getOrder() {
        return order;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof ChannelCategory) && ((ChannelCategory) obj).id == this.id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
