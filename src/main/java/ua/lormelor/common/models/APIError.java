/*
 * Gson-mapped error body: message and status_code are read from explicitly named JSON keys, while
 * token and devices map by their field names, and only getters are exposed.
 */
package ua.lormelor.common.models;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class APIError {
    @SerializedName("message")
    private String message;
    @SerializedName("status_code")
    private int statusCode;
    private String token;
    private ArrayList<Device> devices;

    public ArrayList<Device> getDevices() {
        return devices;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return statusCode;
    }

    public String getToken() {
        return token;
    }
}
