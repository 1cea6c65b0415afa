/*
 * Holds one channel's metadata and flags, plus an optional daily window given as HH:mm:ss strings
 * read as UTC. The window is resolved lazily: the start and stop Date getters attach today's date
 * and cache the Date, the private integer getters format that Date back to HH:mm:ss and cache
 * DisplayUtils.parseTime's result, and isAvailable compares those values with the current time,
 * including windows that wrap past midnight. equals and hashCode depend on the id alone. Favorite
 * state, favorite order, paretnControl, userAvailable and bundlesName can change after
 * construction.
 */
package ua.lormelor.common.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import logging.Logger;

import app.network.DisplayUtils;

public class Channel {
    /**
     * One shared HH:mm:ss formatter in UTC; it supplies the time part of the parse pattern and
     * turns Dates back into time-of-day strings.
     */
    private static SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", new Locale("en", "US", "POSIX"));

    static {
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private final int id;
    private final String name;
    private final String image;
    private final String banner;
    private final String url;
    private final String searchHelp;
    private final boolean adult;
    private final String message;
    private final boolean hasEpg;
    private final String startsAt;
    private final String stopsAt;
    private final ArrayList<ChannelCategory> categories;
    private final Source source;
    private Date startsAtDate;
    private Date stopsAtDate;
    /**
     * Cached time-of-day values; they stay null until computed, and remain null while the source
     * string is missing or does not parse.
     */
    private Integer startsAtInt;
    private Integer stopsAtInt;
    private boolean favorite;
    private int favoriteOrder;
    private boolean paretnControl = false;
    private boolean userAvailable;
    private boolean hasArchive;
    private int number;
    /**
     * Bundle ids; setBundlesName only uses the first entry.
     */
    private ArrayList<Integer> bundlesId;
    private String bundlesName;

    public Channel(
            int id,
            String name,
            String image,
            String banner,
            String url,
            String searchHelp,
            boolean adult,
            String message,
            boolean hasEpg,
            boolean favorite,
            int favoriteOrder,
            ArrayList<ChannelCategory> categories,
            Source source,
            String startsAt,
            String stopsAt,
            boolean hasArchive,
            int position,
            ArrayList<Integer> bundlesId) {

        this.id = id;
        this.name = name;
        this.image = image;
        this.banner = banner;
        this.url = url;
        this.searchHelp = searchHelp;
        this.adult = adult;
        this.message = message;
        this.hasEpg = hasEpg;
        this.favorite = favorite;
        this.favoriteOrder = favoriteOrder;
        this.categories = categories;
        this.source = source;
        this.startsAt = startsAt;
        this.stopsAt = stopsAt;
        this.hasArchive = hasArchive;
        // The position argument becomes the channel number.
        this.number = position;
        this.bundlesId = bundlesId;
    }

    /**
     * Computes the value once by formatting the start Date as HH:mm:ss in UTC and passing it to
     * DisplayUtils.parseTime. While startsAt is null or does not parse it stays null, so the next
     * call tries again.
     */
    private Integer getStartsAtInt() {
        if (startsAtInt == null && startsAt != null && getStartsAtDate() != null) {
            startsAtInt = DisplayUtils.parseTime(format.format(getStartsAtDate()));
        }
        return startsAtInt;
    }

    /**
     * Same lazy computation as getStartsAtInt, applied to stopsAt.
     */
    private Integer getStopsAtInt() {
        if (stopsAtInt == null && stopsAt != null && getStopsAtDate() != null) {
            stopsAtInt = DisplayUtils.parseTime(format.format(getStopsAtDate()));
        }
        return stopsAtInt;
    }

    /**
     * Channels with the same id are equal regardless of name, URL or favorite state; hashCode
     * returns that id to stay consistent with this.
     */
    @Override
    public boolean equals(Object obj) {
        return (obj instanceof Channel) && ((Channel) obj).id == this.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    /**
     * A null banner comes back as an empty string.
     */
    public String getBanner() {
        return banner == null ? "" : banner;
    }

    public String getBundlesName() {
        return bundlesName;
    }

    public ArrayList<ChannelCategory> getCategories() {
        return categories;
    }

    public int getFavoriteOrder() {
        return favoriteOrder;
    }

    /**
     * True only when the channel has both an archive and EPG.
     */
    public boolean getHasControls() {
        return hasArchive && hasEpg;
    }

    public int getId() {
        return id;
    }

    /**
     * A null image comes back as an empty string.
     */
    public String getImage() {
        return image == null ? "" : image;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    public boolean getParetnControl() {
        return paretnControl;
    }

    public String getSearchHelp() {
        return searchHelp;
    }

    public Source getSource() {
        return source;
    }

    /**
     * Today is formatted as MMM dd yyyy with the device's default calendar, appended to startsAt,
     * and the whole string is parsed as HH:mm:ss MMM dd yyyy in UTC. For example "19:00:00"
     * becomes 19:00 UTC on that date. The Date is cached; a ParseException leaves it null, so a
     * later call retries.
     */
    public Date getStartsAtDate() {
        if (startsAtDate == null && startsAt != null) {
            try {
                // в UTC
                Calendar calendar = Calendar.getInstance();
                String date = new SimpleDateFormat("MMM dd yyyy", new Locale("en", "US", "POSIX")).format(calendar.getTime());
                SimpleDateFormat sdf = new SimpleDateFormat(format.toPattern() + " " + "MMM dd yyyy", new Locale("en", "US", "POSIX"));
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                startsAtDate = sdf.parse(startsAt + " " + date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return startsAtDate;
    }

    /**
     * Same parse as getStartsAtDate, applied to stopsAt, and the result is logged.
     */
    public Date getStopsAtDate() {
        if (stopsAtDate == null && stopsAt != null) {
            try {
                // в UTC
                Calendar calendar = Calendar.getInstance();
                String date = new SimpleDateFormat("MMM dd yyyy", new Locale("en", "US", "POSIX")).format(calendar.getTime());
                SimpleDateFormat sdf = new SimpleDateFormat(format.toPattern() + " " + "MMM dd yyyy", new Locale("en", "US", "POSIX"));
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                stopsAtDate = sdf.parse(stopsAt + " " + date);
                Logger.d("stopsAtDate: %s", stopsAtDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return stopsAtDate;
    }

    public String getUrl() {
        return url;
    }

    public boolean getUserAvailable() {
        return userAvailable;
    }

    /**
     * Per-channel preference key: id 42 gives video_zoom_key_c_42.
     */
    public String getZoomPreferencesKey() {
        return "video_zoom_key_c_" + id;
    }

    public boolean hasEpg() {
        return hasEpg;
    }

    public boolean isAdult() {
        return adult;
    }

    /**
     * Returns true whenever the current time, the start or the stop is unknown, so a channel
     * without a window, or with one that does not parse, counts as available.
     */
    public boolean isAvailable() {
        Integer currentTime = DisplayUtils.parseTime(format.format(new Date()));
        Integer channelStartsAt = getStartsAtInt();
        Integer channelStopsAt = getStopsAtInt();
        if (currentTime != null && channelStartsAt != null && channelStopsAt != null) {
            if (channelStopsAt < channelStartsAt) { // 19:00:00 to 06:00:00
                // Wrapped window: unavailable only from stop inclusive up to start exclusive, so a
                // 19:00 to 06:00 window is closed from 06:00 until just before 19:00.
                if (currentTime >= channelStopsAt && currentTime < channelStartsAt) {
                    return false;
                }
            } else { // 06:00:00 to 19:00:00
                // Plain window: available from start inclusive up to stop exclusive; when start
                // equals stop this branch is taken and the channel is never available.
                if (currentTime < channelStartsAt || currentTime >= channelStopsAt) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isHasArchive() {
        return hasArchive;
    }

    /**
     * Null or empty inputs clear the name. Otherwise it takes the name of the bundle whose id
     * equals the first bundlesId entry; if several bundles match, the last one wins, and with no
     * match the previous bundlesName is kept.
     */
    public void setBundlesName(ArrayList<ChannelBundle> bundles) {
        if (bundles == null || bundles.size() == 0 || bundlesId == null || bundlesId.size() == 0) {
            this.bundlesName = null;
            return;
        }
        int index = bundlesId.get(0);
        for (ChannelBundle bundle : bundles) {
            if (bundle.getId() == index) {
                bundlesName = bundle.getName();
            }
        }
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setFavoriteOrder(int favoriteOrder) {
        this.favoriteOrder = favoriteOrder;
    }

    public void setParetnControl(boolean paretnControl) {
        this.paretnControl = paretnControl;
    }

    public void setUserAvailable(boolean userAvailable) {
        this.userAvailable = userAvailable;
    }

    /**
     * Non-static inner class for the channel's stream source; the AVAILABLE_* constants hold the
     * strings none, full and demo, while available is a plain String that setAvailable can change.
     */
    public class Source {

        public static final String AVAILABLE_NONE = "none";
        public static final String AVAILABLE_FULL = "full";
        public static final String AVAILABLE_DEMO = "demo";
        public final String name;
        public final boolean free;
        public final Stream stream;
        private String available;

        public Source(
                String name,
                boolean free,
                Stream stream,
                String available) {

            this.name = name;
            this.free = free;
            this.stream = stream;
            this.available = available;
        }

        public String getAvailable() {
            return available;
        }

        public String getName() {
            return name;
        }

        public Stream getStream() {
            return stream;
        }

        public boolean isFree() {
            return free;
        }

        public void setAvailable(String available) {
            this.available = available;
        }
    }
}
