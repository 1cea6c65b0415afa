package ua.lormelor.common.models;

import com.google.gson.annotations.SerializedName;

/**
 * The live stream of a channel source. Only YOUTVC streams are played.
 */
public class Stream {
    @SerializedName("url")
    private final String url;
    @SerializedName("type")
    private final Type type;

    public Stream(String url, Type type) {
        this.url = url;
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public Type getType() {
        return type;
    }

    public enum Type {
        @SerializedName("youtvc")
        YOUTVC
    }
}
