package ua.lormelor.common.models;

/**
 * The VOD part of a user's data (User.vod). No caller reads a member of it.
 */
public class Vod {
}
