package ua.lormelor.common.models;

import java.util.ArrayList;
import java.util.Date;

import com.google.gson.annotations.SerializedName;

/**
 * One channel's guide for one day. first and last are the bounds of the whole stored guide.
 */
public class Programs {
    @SerializedName("ttl")
    private final Date ttl;
    @SerializedName("data")
    private final ArrayList<Program> data;
    @SerializedName("first")
    private final Date first;
    @SerializedName("last")
    private final Date last;

    public Programs(Date ttl, ArrayList<Program> data, Date first, Date last) {
        this.ttl = ttl;
        this.data = data;
        this.first = first;
        this.last = last;
    }

    public Date getTtl() {
        return ttl;
    }

    public ArrayList<Program> getData() {
        return data;
    }

    public Date getFirst() {
        return first;
    }

    public Date getLast() {
        return last;
    }
}
