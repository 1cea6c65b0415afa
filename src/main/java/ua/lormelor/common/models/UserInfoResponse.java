/*
 * Wraps the user object that the JSON answer carries under its "data" key.
 */
package ua.lormelor.common.models;

import com.google.gson.annotations.SerializedName;

public class UserInfoResponse {
    @SerializedName("data")
    private final User user;

    public UserInfoResponse(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
