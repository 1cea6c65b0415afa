/*
 * Stand-in for the service's backend, for local runs and tests only (see stubs/backend/README.md).
 * All state in memory, seeded from seed.json (classpath resource backend/seed.json, found in
 * stubs/backend). Accounts, devices, favourites, history, ratings, orders and promo codes change
 * only through requests. No order is ever paid here and no account holds a subscription it did
 * not buy, so access is decided as in the service: free channels for all, a 7-day trial counted
 * from registration for paid ones, adult channels and VOD purchases only with a subscription.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class State {

    static final int DEVICE_LIMIT = 3;
    static final long TRIAL_SECONDS = 7L * 24 * 3600;
    /** Days of programmes before and after today. */
    static final int EPG_DAYS = 3;

    final JsonObject seed;
    final Map<Integer, JsonObject> channels = new LinkedHashMap<>();
    final Map<Long, JsonObject> programs = new LinkedHashMap<>();
    final Map<Integer, List<JsonObject>> programsByChannel = new HashMap<>();
    final Map<Integer, JsonObject> plans = new LinkedHashMap<>();
    final Map<Integer, JsonObject[]> prices = new HashMap<>(); // price id -> {plan, gateway, price}
    final Map<Integer, JsonObject> bundles = new LinkedHashMap<>();
    final Map<Long, JsonObject> videos = new LinkedHashMap<>();
    final Map<Long, JsonObject> episodes = new LinkedHashMap<>(); // episode id -> episode (+ series/season)
    final Map<Long, JsonObject> seasons = new LinkedHashMap<>();
    final Map<Long, JsonObject> people = new LinkedHashMap<>();
    final Map<Integer, JsonObject> vodCategories = new LinkedHashMap<>();
    final Map<Integer, JsonObject> collections = new LinkedHashMap<>();
    final Map<Integer, JsonObject> modules = new LinkedHashMap<>();
    final Map<Integer, JsonObject> digests = new LinkedHashMap<>();

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Order> orders = new LinkedHashMap<>();
    /** Codes sent "by SMS" (kept here; a test reads them from State): phone -> code. */
    final Map<String, String> phoneCodes = new HashMap<>();
    /** Password reset tokens "sent by email": token -> user id. */
    final Map<String, Integer> resetTokens = new HashMap<>();
    /** What was "sent" by SMS or e-mail, oldest first: "to: text". Also printed on stdout. */
    final List<String> outbox = new ArrayList<>();
    /** Tokens that allow deleting a device after a device-limit refusal: token -> user id. */
    final Map<String, Integer> deviceLimitTokens = new HashMap<>();
    /** Support requests sent signed out (their contact given in the request), oldest first. */
    final List<JsonObject> supportRequests = new ArrayList<>();
    private int nextUserId = 1000;
    private int nextOrderId = 5000;
    private final SecureRandom random = new SecureRandom();

    static final class Device {
        final String uuid;
        String name;
        String model;
        String os;
        String platform;
        String ip;
        long lastActive;
        /** Set by auth/logout: the device's tokens are refused until a refresh (auth/token) or a new sign-in. */
        boolean signedOut;

        Device(String uuid) {
            this.uuid = uuid;
        }
    }

    static final class Hist {
        final long id;
        final String type; // "vod" or "catchup"
        long position; // seconds
        long updated;
        boolean watched;

        Hist(long id, String type) {
            this.id = id;
            this.type = type;
        }
    }

    static final class User {
        final int id;
        String email;
        String phone;
        String name;
        String passwordHash;
        String firebaseUid;
        final long createdAt;
        long trialStartedAt;
        double balance;
        /** Percent off the next orders, from a promo code. */
        int promoDiscount;
        final LinkedHashMap<String, Device> devices = new LinkedHashMap<>();
        final List<Integer> favoriteChannels = new ArrayList<>();
        final Set<Integer> parentControl = new LinkedHashSet<>();
        final Map<String, LinkedHashSet<Long>> vodFavorites = new HashMap<>();
        final LinkedHashMap<Long, Hist> history = new LinkedHashMap<>();
        final Map<Long, Integer> ratings = new HashMap<>();
        /** Subscriptions bought; only a completed payment would add one, and none completes here. */
        final List<JsonObject> subscriptions = new ArrayList<>();
        /** Bundles subscribed to from the balance (which only test-only code ever sets above 0). */
        final Set<Integer> bundles = new LinkedHashSet<>();
        final Set<String> usedPromoCodes = new HashSet<>();
        final List<JsonObject> supportRequests = new ArrayList<>();
        final List<JsonObject> notifications = new ArrayList<>();
        JsonObject recurrent;
        /** Linked cards {id, gateway, mask, subscription, expired}; only a paid card page would link one. */
        final List<JsonObject> cards = new ArrayList<>();

        User(int id, long createdAt) {
            this.id = id;
            this.createdAt = createdAt;
            this.trialStartedAt = createdAt;
        }
    }

    static final class Order {
        final int id;
        final int userId;
        final String kind; // "plan", "bundle", "balance", "vod"
        final int itemId;
        final double amount;
        final String currency;
        final String gateway;
        String status = "pending"; // pending -> cancelled; never paid here
        /** The promo discount (percent) this order used up; given back if it is cancelled. */
        int discount;
        final long createdAt = now();

        Order(int id, int userId, String kind, int itemId, double amount, String currency, String gateway) {
            this.id = id;
            this.userId = userId;
            this.kind = kind;
            this.itemId = itemId;
            this.amount = amount;
            this.currency = currency;
            this.gateway = gateway;
        }
    }

    State() {
        seed = loadSeed();
        for (JsonElement e : seed.getAsJsonArray("channels")) {
            JsonObject c = e.getAsJsonObject();
            channels.put(c.get("id").getAsInt(), c);
        }
        buildPrograms();
        for (JsonElement e : seed.getAsJsonArray("plans")) {
            JsonObject plan = e.getAsJsonObject();
            plans.put(plan.get("id").getAsInt(), plan);
            for (JsonElement g : plan.getAsJsonArray("payment_gateways")) {
                for (JsonElement p : g.getAsJsonObject().getAsJsonArray("prices")) {
                    JsonObject price = p.getAsJsonObject();
                    prices.put(price.get("id").getAsInt(), new JsonObject[]{plan, g.getAsJsonObject(), price});
                }
            }
        }
        for (JsonElement e : seed.getAsJsonObject("bundles").getAsJsonArray("data")) {
            bundles.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        JsonObject vod = seed.getAsJsonObject("vod");
        for (JsonElement e : vod.getAsJsonArray("people")) people.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
        for (JsonElement e : vod.getAsJsonArray("videos")) {
            JsonObject v = e.getAsJsonObject();
            videos.put(v.get("id").getAsLong(), v);
            if (v.has("seasons")) {
                for (JsonElement s : v.getAsJsonArray("seasons")) {
                    JsonObject season = s.getAsJsonObject();
                    season.addProperty("series_id", v.get("id").getAsLong());
                    seasons.put(season.get("id").getAsLong(), season);
                    for (JsonElement ep : season.getAsJsonArray("episodes")) {
                        JsonObject episode = ep.getAsJsonObject();
                        episode.addProperty("series_id", v.get("id").getAsLong());
                        episode.addProperty("season_id", season.get("id").getAsLong());
                        episodes.put(episode.get("id").getAsLong(), episode);
                    }
                }
            }
        }
        for (JsonElement e : vod.getAsJsonArray("categories")) vodCategories.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        for (JsonElement e : vod.getAsJsonArray("collections")) collections.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        for (JsonElement e : vod.getAsJsonArray("modules")) modules.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        for (JsonElement e : vod.getAsJsonArray("digests")) digests.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            long created = now() - u.get("registeredDaysAgo").getAsLong() * 24 * 3600;
            User user = new User(u.get("id").getAsInt(), created);
            user.email = str(u, "email");
            user.phone = str(u, "phone");
            user.name = str(u, "name");
            user.passwordHash = hash(u.get("password").getAsString());
            user.balance = u.get("balance").getAsDouble();
            users.put(user.id, user);
            nextUserId = Math.max(nextUserId, user.id + 1);
        }
    }

    private static JsonObject loadSeed() {
        try (InputStream in = State.class.getResourceAsStream("/backend/seed.json")) {
            if (in != null) return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Path file = Paths.get("stubs", "backend", "backend", "seed.json");
        try {
            return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("seed.json not found on the class path nor at " + file.toAbsolutePath(), e);
        }
    }

    // ---------------------------------------------------------------- programmes

    /** Each channel's day plan from the seed, repeated for EPG_DAYS before and after today (UTC). */
    private void buildPrograms() {
        JsonObject schedules = seed.getAsJsonObject("schedules");
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        for (JsonObject channel : channels.values()) {
            int channelId = channel.get("id").getAsInt();
            JsonArray day = schedules.getAsJsonArray(channel.get("schedule").getAsString());
            List<JsonObject> list = new ArrayList<>();
            for (int d = -EPG_DAYS; d <= EPG_DAYS; d++) {
                long start = today.plusDays(d).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
                int index = 0;
                for (JsonElement e : day) {
                    JsonObject slot = e.getAsJsonObject();
                    long length = slot.get("minutes").getAsLong() * 60;
                    long id = (long) channelId * 100000 + (d + EPG_DAYS) * 100 + index++;
                    JsonObject p = new JsonObject();
                    p.addProperty("id", id);
                    p.addProperty("channelId", channelId);
                    p.addProperty("title", slot.get("title").getAsString());
                    p.addProperty("description", str(slot, "description"));
                    p.addProperty("startUtc", start);
                    p.addProperty("stopUtc", start + length);
                    p.addProperty("hasArchive", channel.get("hasArchive").getAsBoolean());
                    list.add(p);
                    programs.put(id, p);
                    start += length;
                }
            }
            programsByChannel.put(channelId, list);
        }
    }

    List<JsonObject> programs(int channelId, long from, long to) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : programsByChannel.getOrDefault(channelId, List.of())) {
            if (p.get("stopUtc").getAsLong() > from && p.get("startUtc").getAsLong() < to) out.add(p);
        }
        return out;
    }

    JsonObject currentProgram(int channelId) {
        long now = now();
        for (JsonObject p : programsByChannel.getOrDefault(channelId, List.of())) {
            if (p.get("startUtc").getAsLong() <= now && p.get("stopUtc").getAsLong() > now) return p;
        }
        return null;
    }

    // ---------------------------------------------------------------- accounts

    synchronized User findByLogin(String login) {
        if (login == null) return null;
        String l = login.trim();
        String digits = normalizePhone(l);
        for (User u : users.values()) {
            if (u.email != null && u.email.equalsIgnoreCase(l)) return u;
            if (u.phone != null && !digits.isEmpty() && normalizePhone(u.phone).equals(digits)) return u;
        }
        return null;
    }

    synchronized User createUser(String email, String phone, String name, String password) {
        User u = new User(nextUserId++, now());
        u.email = email;
        u.phone = phone;
        u.name = name;
        u.passwordHash = password == null ? null : hash(password);
        users.put(u.id, u);
        return u;
    }

    boolean checkPassword(User u, String password) {
        return u.passwordHash != null && password != null && u.passwordHash.equals(hash(password));
    }

    /**
     * Registers the device for the account. False when the account already has DEVICE_LIMIT other
     * devices; the caller then answers with the device-limit error.
     */
    synchronized boolean attachDevice(User u, String uuid, Map<String, String> info) {
        Device d = u.devices.get(uuid);
        if (d == null) {
            if (u.devices.size() >= DEVICE_LIMIT) return false;
            d = new Device(uuid);
            u.devices.put(uuid, d);
        }
        d.name = info.getOrDefault("name", d.name == null ? "Android device" : d.name);
        d.model = info.getOrDefault("model", d.model);
        d.os = info.getOrDefault("os", d.os);
        d.platform = info.getOrDefault("platform", d.platform);
        d.ip = info.getOrDefault("ip", d.ip);
        d.lastActive = now();
        d.signedOut = false;
        return true;
    }

    synchronized String newDeviceLimitToken(User u) {
        String t = randomToken();
        deviceLimitTokens.put(t, u.id);
        return t;
    }

    synchronized String sendPhoneCode(String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        phoneCodes.put(normalizePhone(phone), code);
        return code;
    }

    synchronized boolean checkPhoneCode(String phone, String code) {
        String expected = phoneCodes.get(normalizePhone(phone));
        if (expected != null && expected.equals(code == null ? null : code.trim())) {
            phoneCodes.remove(normalizePhone(phone));
            return true;
        }
        return false;
    }

    synchronized String newResetToken(User u) {
        String t = randomToken();
        resetTokens.put(t, u.id);
        return t;
    }

    // ---------------------------------------------------------------- access to content

    boolean trialActive(User u) {
        return u != null && u.trialStartedAt + TRIAL_SECONDS > now();
    }

    /** A bought, unexpired subscription whose plan lists the channel (never true unless bought). */
    boolean subscribedToChannel(User u, int channelId) {
        if (u == null) return false;
        for (JsonObject s : u.subscriptions) {
            if (Instant.parse(s.get("expires_at").getAsString()).getEpochSecond() < now()) continue;
            JsonObject plan = plans.get(s.get("plan_id").getAsInt());
            if (plan != null) for (JsonElement c : plan.getAsJsonArray("channels")) if (c.getAsInt() == channelId) return true;
        }
        for (int b : u.bundles) for (JsonElement c : bundles.get(b).getAsJsonArray("channels")) if (c.getAsInt() == channelId) return true;
        return false;
    }

    boolean hasAnySubscription(User u) {
        if (u == null) return false;
        for (JsonObject s : u.subscriptions) {
            if (Instant.parse(s.get("expires_at").getAsString()).getEpochSecond() >= now()) return true;
        }
        return false;
    }

    /** "full", "demo" or "none" for Channel.Source.available. */
    String availability(User u, JsonObject channel) {
        int id = channel.get("id").getAsInt();
        if (channel.get("free").getAsBoolean() || subscribedToChannel(u, id)) return "full";
        if (!channel.get("adult").getAsBoolean() && trialActive(u)) return "demo";
        return "none";
    }

    List<Integer> plansWithChannel(int channelId) {
        List<Integer> out = new ArrayList<>();
        for (JsonObject plan : plans.values()) {
            for (JsonElement c : plan.getAsJsonArray("channels")) if (c.getAsInt() == channelId) out.add(plan.get("id").getAsInt());
        }
        return out;
    }

    // ---------------------------------------------------------------- orders and promo codes

    synchronized Order createOrder(User u, String kind, int itemId, double amount, String currency, String gateway) {
        Order o = new Order(nextOrderId++, u.id, kind, itemId, amount, currency, gateway);
        if (kind.equals("plan") || kind.equals("bundle")) {
            o.discount = u.promoDiscount;
            u.promoDiscount = 0;
        }
        orders.put(o.id, o);
        return o;
    }

    synchronized Order order(int id) {
        return orders.get(id);
    }

    synchronized void send(String to, String text) {
        outbox.add(to + ": " + text);
        System.out.println("[backend stand-in] to " + to + ": " + text);
    }

    synchronized boolean cancelOrder(Order o) {
        if (!"pending".equals(o.status)) return false;
        o.status = "cancelled";
        User u = users.get(o.userId);
        u.promoDiscount = Math.max(u.promoDiscount, o.discount);
        return true;
    }

    /** Applies a promo code; returns the message, or null if the code is unknown. */
    synchronized String applyPromo(User u, String code) {
        for (JsonElement e : seed.getAsJsonArray("promoCodes")) {
            JsonObject p = e.getAsJsonObject();
            if (!p.get("code").getAsString().equalsIgnoreCase(code.trim())) continue;
            String key = p.get("code").getAsString().toUpperCase();
            if (u.usedPromoCodes.contains(key)) throw new BackendServer.Halt(403, "This promo code has already been used");
            if (p.has("expired") && p.get("expired").getAsBoolean()) throw new BackendServer.Halt(406, "This promo code has expired");
            u.usedPromoCodes.add(key);
            u.promoDiscount = Math.max(u.promoDiscount, p.get("discountPercent").getAsInt());
            return p.get("message").getAsString();
        }
        return null;
    }

    // ---------------------------------------------------------------- helpers

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String iso(long epochSeconds) {
        return DateTimeFormatter.ISO_INSTANT.format(Instant.ofEpochSecond(epochSeconds));
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String normalizePhone(String phone) {
        return phone == null ? "" : phone.replaceAll("[^0-9]", "");
    }

    String randomToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String hash(String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(("stand-in:" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
