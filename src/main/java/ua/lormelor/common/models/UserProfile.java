package ua.lormelor.common.models;

/**
 * The signed-in user with the JWT, stored as JSON in the preferences to resume the session.
 */
public class UserProfile {
    public final String jwt;
    public final User user;

    public UserProfile(String jwt, User user) {
        this.jwt = jwt;
        this.user = user;
    }
}
