package ua.lormelor.common.models;

import com.google.gson.annotations.SerializedName;

/**
 * The user's internet service provider as the settings report it, with the URL of its playlist.
 */
public class InternetServiceProvider {
    @SerializedName("id")
    private final int id;
    @SerializedName("name")
    private final String name;
    @SerializedName("playlist")
    private final String playlist;

    public InternetServiceProvider(int id, String name, String playlist) {
        this.id = id;
        this.name = name;
        this.playlist = playlist;
    }

    public int getId() {
        return id;
    }

    public String getPlaylist() {
        return playlist;
    }

    @Override
    public String toString() {
        return "InternetServiceProvider{id=" + id + ", name=" + name + ", playlist=" + playlist + "}";
    }
}
