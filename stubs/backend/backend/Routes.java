/*
 * Stand-in for the service's backend, for local runs and tests only (see stubs/backend/README.md).
 * The endpoints: main API (api.ApiService), ProstoApi (same base),
 * VodApi (under vod/), the ISP playlist, CAS stream requests (play/...), HLS streams (hls/...) and
 * the browser pages for payments, which can be cancelled but never paid. Every answer is computed
 * from the request and State.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import backend.BackendServer.Halt;
import backend.BackendServer.Req;
import backend.State.Device;
import backend.State.Hist;
import backend.State.Order;
import backend.State.User;

final class Routes {

    /** Status codes of api.ApiErrors (client contract). */
    static final int UNAUTHORIZED = 401;
    static final int TOKEN_EXPIRED = 403;
    static final int DEVICE_LIMIT = 423;
    /** For refusals that must not read as an expired token (403). */
    static final int NOT_ALLOWED = 422;

    /** HLS segment length in seconds. */
    static final int SEGMENT = 6;

    private final BackendServer server;
    private final State st;
    /** Firebase stand-in: verified value -> {uid, email}. */
    private final Map<String, String[]> verified = new HashMap<>();
    /** Phone registrations waiting for their SMS code: phone -> password hash. */
    private final Map<String, String> pendingPhones = new HashMap<>();

    private Routes(BackendServer server) {
        this.server = server;
        this.st = server.state;
    }

    static void register(BackendServer s) {
        Routes r = new Routes(s);
        r.mainApi(s);
        r.prostoApi(s);
        r.vodApi(s);
        r.media(s);
        r.pages(s);
    }

    // ================================================================ sessions

    private static final class Session {
        final User user;
        final String device;

        Session(User user, String device) {
            this.user = user;
            this.device = device;
        }
    }

    /** The session of the request's JWT; null when none was sent and required is false. */
    private Session session(Req r, boolean required) {
        String auth = r.header(BackendServer.AUTH_HEADER);
        if (auth == null || !auth.startsWith("Bearer ") || auth.length() <= 7) {
            if (required) throw new Halt(UNAUTHORIZED, "Sign in first");
            return null;
        }
        Tokens.Claims c;
        try {
            c = server.tokens.verify(auth.substring(7).trim());
        } catch (Tokens.TokenException e) {
            if (e.expired) throw new Halt(TOKEN_EXPIRED, e.getMessage());
            throw new Halt(UNAUTHORIZED, e.getMessage());
        }
        synchronized (st) {
            User u = st.users.get(c.userId);
            if (u == null) throw new Halt(UNAUTHORIZED, "Unknown account");
            Device d = u.devices.get(c.device);
            if (d == null || d.signedOut) throw new Halt(UNAUTHORIZED, "This device was signed out of the account");
            d.lastActive = State.now();
            d.ip = r.ex.getRemoteAddress().getAddress().getHostAddress();
            return new Session(u, c.device);
        }
    }

    private User user(Req r) {
        return session(r, true).user;
    }

    private User optionalUser(Req r) {
        Session s = session(r, false);
        return s == null ? null : s.user;
    }

    /** Signs the account in on the request's device: {"token"} or the device-limit error. */
    private void signIn(Req r, User u) {
        Map<String, String> info = new HashMap<>();
        String name = r.header("X-App-Name");
        info.put("name", (name == null ? "Android" : name) + " (" + orDefault(r.header("X-Device-Type"), "mobile") + ")");
        info.put("model", orDefault(r.header("X-Device-Build"), "unknown"));
        info.put("os", "Android");
        info.put("platform", orDefault(r.header("X-Platform"), "Mobile"));
        info.put("ip", r.ex.getRemoteAddress().getAddress().getHostAddress());
        synchronized (st) {
            if (!st.attachDevice(u, r.device(), info)) {
                JsonObject e = BackendServer.error(DEVICE_LIMIT,
                        "This account is already used on " + State.DEVICE_LIMIT + " devices. Remove one to continue.");
                e.addProperty("token", st.newDeviceLimitToken(u));
                e.add("devices", devices(u, null));
                throw new Halt(DEVICE_LIMIT, e);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("token", server.tokens.issue(u.id, r.device()));
        r.ok(o);
    }

    private JsonArray devices(User u, String current) {
        JsonArray a = new JsonArray();
        for (Device d : u.devices.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("uuid", d.uuid);
            o.addProperty("name", d.name);
            o.addProperty("is_current", d.uuid.equals(current));
            JsonObject last = new JsonObject();
            last.addProperty("utc", d.lastActive);
            last.addProperty("date_diff", ago(d.lastActive));
            last.addProperty("model", d.model);
            last.addProperty("os", d.os);
            last.addProperty("platform", d.platform);
            last.addProperty("ip", d.ip);
            last.addProperty("uuid", d.uuid);
            o.add("last_active", last);
            a.add(o);
        }
        return a;
    }

    // ================================================================ main API

    private void mainApi(BackendServer s) {
        s.on("GET", "settings", r -> {
            User u = optionalUser(r);
            JsonObject cfg = st.seed.getAsJsonObject("settings");
            JsonObject data = new JsonObject();
            data.addProperty("payments", cfg.get("payments").getAsBoolean());
            JsonObject isp = cfg.getAsJsonObject("isp").deepCopy();
            isp.addProperty("playlist", r.base() + "isp/playlist.m3u");
            data.add("isp", isp);
            JsonObject ui = cfg.getAsJsonObject("ui").deepCopy();
            ui.addProperty("logo", r.base() + ui.get("logo").getAsString());
            data.add("ui", ui);
            data.add("support", cfg.get("support"));
            JsonObject app = new JsonObject();
            app.addProperty("version", cfg.getAsJsonObject("application").get("version").getAsString());
            app.addProperty("duid", r.device());
            app.addProperty("ip", r.ex.getRemoteAddress().getAddress().getHostAddress());
            app.add("geo", cfg.getAsJsonObject("application").get("geo"));
            data.add("application", app);
            JsonObject notifications = new JsonObject();
            notifications.addProperty("unread", u == null ? 0 : unread(u).size());
            data.add("notifications", notifications);
            data.add("modules", cfg.get("modules"));
            JsonObject o = new JsonObject();
            o.add("data", data);
            r.ok(o);
        });

        s.on("POST", "channels/playlist", r -> {
            User u = optionalUser(r);
            String b64 = orDefault(r.field("playlist"), "");
            String m3u = new String(Base64.getDecoder().decode(b64.trim()), StandardCharsets.UTF_8);
            JsonArray data = new JsonArray();
            int number = 1;
            for (JsonObject c : st.channels.values()) data.add(channel(r, u, c, number++));
            for (JsonObject c : parseM3u(m3u)) data.add(ispChannel(r, c, number++));
            JsonArray bundles = new JsonArray();
            for (JsonObject b : st.bundles.values()) {
                JsonObject o = new JsonObject();
                o.addProperty("id", b.get("id").getAsInt());
                o.addProperty("name", b.get("title").getAsString());
                bundles.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("bundles", bundles);
            o.add("data", data);
            r.ok(o);
        });

        s.on("GET", "channels/collections", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : st.seed.getAsJsonArray("channelCollections")) list.add(e);
            JsonObject data = new JsonObject();
            data.add("collections", list);
            JsonObject o = new JsonObject();
            o.add("data", data);
            r.ok(o);
        });

        s.on("GET", "channels/parent-control", r -> {
            User u = user(r);
            JsonObject o = new JsonObject();
            synchronized (st) {
                o.add("channels", ints(u.parentControl));
            }
            r.ok(o);
        });
        s.on("POST", "channels/parent-control/{channel}", r -> {
            User u = user(r);
            int id = knownChannel(r.pathInt(0));
            synchronized (st) {
                u.parentControl.add(id);
            }
            r.send(201, null);
        });
        s.on("DELETE", "channels/parent-control/{channel}", r -> {
            User u = user(r);
            synchronized (st) {
                if (!u.parentControl.remove(r.pathInt(0))) throw new Halt(404, "The channel is not under parental control");
            }
            r.send(200, null);
        });

        s.on("POST", "channels/top", r -> {
            List<Integer> asked = intList(r.json(), "channels");
            JsonArray data = new JsonArray();
            for (JsonElement e : st.seed.getAsJsonArray("topChannels")) {
                if (asked.isEmpty() || asked.contains(e.getAsInt())) data.add(e.getAsInt());
            }
            JsonObject o = new JsonObject();
            o.add("data", data);
            o.addProperty("ttl", State.iso(State.now() + 600));
            r.ok(o);
        });

        s.on("POST", "banners/top", r -> {
            List<Integer> asked = intList(r.json(), "channels");
            JsonArray data = new JsonArray();
            for (JsonElement e : st.seed.getAsJsonArray("banners")) {
                JsonObject b = e.getAsJsonObject();
                int channelId = b.get("channel_id").getAsInt();
                if (!asked.isEmpty() && !asked.contains(channelId)) continue;
                JsonObject p = st.currentProgram(channelId);
                JsonObject o = b.deepCopy();
                o.addProperty("title", p == null ? b.get("title").getAsString() : p.get("title").getAsString());
                if (p != null) {
                    o.addProperty("start", State.iso(p.get("startUtc").getAsLong()));
                    o.addProperty("end", State.iso(p.get("stopUtc").getAsLong()));
                }
                o.addProperty("image", r.base() + "images/banner/" + channelId + ".png");
                o.addProperty("banner", r.base() + "images/banner/" + channelId + "-wide.png");
                data.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("data", data);
            o.addProperty("ttl", State.iso(State.now() + 600));
            r.ok(o);
        });

        s.on("POST", "program/lite", r -> {
            List<Integer> asked = intList(r.json(), "channels");
            JsonObject data = new JsonObject();
            long now = State.now();
            long ttl = now + 3600;
            for (int id : asked.isEmpty() ? new ArrayList<>(st.channels.keySet()) : asked) {
                if (!st.channels.containsKey(id)) continue;
                JsonArray list = new JsonArray();
                for (JsonObject p : st.programs(id, now, now + 3 * 3600)) {
                    list.add(program(r, p));
                    ttl = Math.min(ttl, Math.max(now + 60, p.get("stopUtc").getAsLong()));
                }
                data.add(String.valueOf(id), list);
            }
            JsonObject o = new JsonObject();
            o.addProperty("ttl", State.iso(ttl));
            o.add("data", data);
            r.ok(o);
        });

        s.on("POST", "favorites/channels/{channel}", r -> {
            User u = user(r);
            int id = knownChannel(r.pathInt(0));
            synchronized (st) {
                if (!u.favoriteChannels.contains(id)) u.favoriteChannels.add(id);
            }
            r.send(201, null);
        });
        s.on("DELETE", "favorites/channels/{channel}", r -> {
            User u = user(r);
            synchronized (st) {
                if (!u.favoriteChannels.remove((Integer) r.pathInt(0))) throw new Halt(404, "The channel is not a favourite");
            }
            r.send(200, null);
        });
        s.on("PUT", "favorites/channels", r -> {
            User u = user(r);
            List<Integer> order = intList(r.json(), "channels");
            for (int id : order) knownChannel(id);
            synchronized (st) {
                u.favoriteChannels.clear();
                for (int id : new LinkedHashSet<>(order)) u.favoriteChannels.add(id);
            }
            r.send(200, null);
        });

        s.on("POST", "cas/check", r -> cas(r, r.required("url"), true));

        s.on("GET", "speedtests", r -> {
            JsonArray data = new JsonArray();
            for (JsonElement e : st.seed.getAsJsonArray("speedtests")) {
                JsonObject o = new JsonObject();
                o.addProperty("title", e.getAsJsonObject().get("title").getAsString());
                o.addProperty("uri", r.base() + "speedtest/" + e.getAsJsonObject().get("size").getAsInt());
                data.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("data", data);
            r.ok(o);
        });

        // ---- accounts

        s.on("POST", "auth/login", r -> {
            String login = r.field("login") != null ? r.field("login") : r.field("phone");
            if (login == null || login.isBlank()) throw new Halt(422, "Enter your email or phone number");
            String password = r.required("password");
            User u = st.findByLogin(login);
            if (u == null || !st.checkPassword(u, password)) throw new Halt(422, "Wrong login or password");
            signIn(r, u);
        });

        s.on("POST", "auth/register/email", r -> {
            String email = r.required("email").toLowerCase(Locale.ROOT);
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Halt(422, "The email address is not valid");
            String password = checkNewPassword(r);
            synchronized (st) {
                if (st.findByLogin(email) != null) throw new Halt(409, "This email is already registered");
                User u = st.createUser(email, null, null, password);
                signIn(r, u);
            }
        });

        s.on("POST", "auth/register/phone", r -> {
            String phone = phone(r.required("phone"));
            String password = checkNewPassword(r);
            synchronized (st) {
                if (st.findByLogin(phone) != null) throw new Halt(409, "This phone number is already registered");
                pendingPhones.put(State.normalizePhone(phone), State.hash(password));
                st.send(phone, "code " + st.sendPhoneCode(phone));
            }
            r.send(201, null);
        });
        s.on("POST", "auth/register/phone/resend", r -> {
            String phone = phone(r.required("phone"));
            synchronized (st) {
                String hash = pendingPhones.get(State.normalizePhone(phone));
                if (hash == null) throw new Halt(404, "No registration is waiting for this phone number");
                if (!hash.equals(State.hash(r.required("password")))) throw new Halt(422, "The password does not match the registration");
                st.send(phone, "code " + st.sendPhoneCode(phone));
            }
            r.send(201, null);
        });
        s.on("POST", "auth/register/phone/confirm", r -> {
            String phone = phone(r.required("phone"));
            String code = r.required("code");
            synchronized (st) {
                String hash = pendingPhones.get(State.normalizePhone(phone));
                if (hash == null) throw new Halt(404, "No registration is waiting for this phone number");
                if (!st.checkPhoneCode(phone, code)) throw new Halt(422, "The code is not correct");
                pendingPhones.remove(State.normalizePhone(phone));
                User u = st.createUser(null, phone, null, null);
                u.passwordHash = hash;
                signIn(r, u);
            }
        });

        s.on("POST", "auth/password/reset", r -> {
            String email = r.field("email");
            String phone = r.field("phone");
            synchronized (st) {
                if (email != null && !email.isBlank()) {
                    User u = st.findByLogin(email);
                    if (u == null || u.email == null) throw new Halt(404, "No account has this email");
                    String token = st.newResetToken(u);
                    st.send(u.email, "reset link " + r.base() + "reset/" + token);
                } else if (phone != null && !phone.isBlank()) {
                    User u = st.findByLogin(phone);
                    if (u == null) throw new Halt(404, "No account has this phone number");
                    st.send(phone, "code " + st.sendPhoneCode(phone));
                } else {
                    throw new Halt(422, "Enter your email or phone number");
                }
            }
            r.send(200, null);
        });
        s.on("POST", "auth/password/reset/confirm", r -> {
            String phone = phone(r.required("phone"));
            synchronized (st) {
                User u = st.findByLogin(phone);
                if (u == null) throw new Halt(404, "No account has this phone number");
                if (!st.checkPhoneCode(phone, r.required("code"))) throw new Halt(422, "The code is not correct");
                JsonObject o = new JsonObject();
                o.addProperty("token", st.newResetToken(u));
                r.ok(o);
            }
        });
        BackendServer.Handler setPassword = r -> {
            String token = r.required("token");
            String password = checkNewPassword(r);
            synchronized (st) {
                Integer id = st.resetTokens.remove(token);
                if (id == null) throw new Halt(422, "The reset link is not valid or was already used");
                User u = st.users.get(id);
                u.passwordHash = State.hash(password);
            }
            r.send(200, null);
        };
        s.on("POST", "auth/password/phone", setPassword);
        s.on("POST", "auth/password/email", setPassword);

        s.on("POST", "auth/token", r -> {
            String auth = r.header(BackendServer.AUTH_HEADER);
            if (auth == null || !auth.startsWith("Bearer ")) throw new Halt(UNAUTHORIZED, "Sign in first");
            Tokens.Claims c;
            try {
                c = server.tokens.verifyForRefresh(auth.substring(7).trim());
            } catch (Tokens.TokenException e) {
                throw new Halt(UNAUTHORIZED, e.getMessage());
            }
            synchronized (st) {
                User u = st.users.get(c.userId);
                if (u == null || !u.devices.containsKey(c.device)) throw new Halt(UNAUTHORIZED, "This device was signed out of the account");
                u.devices.get(c.device).lastActive = State.now();
                u.devices.get(c.device).signedOut = false;
            }
            JsonObject o = new JsonObject();
            o.addProperty("token", server.tokens.issue(c.userId, c.device));
            r.ok(o);
        });

        s.on("GET", "user", r -> {
            User u = user(r);
            JsonObject o = new JsonObject();
            synchronized (st) {
                o.add("data", userJson(u));
            }
            r.ok(o);
        });

        s.on("POST", "auth/logout/{user}", r -> {
            Session ses = session(r, true);
            if (ses.user.id != r.pathInt(0)) throw new Halt(NOT_ALLOWED, "Not your account");
            synchronized (st) {
                ses.user.devices.get(ses.device).signedOut = true;
            }
            r.send(200, null);
        });

        s.on("POST", "auth/firebase", r -> {
            String code = r.required("code");
            String[] who = firebaseIdentity(code);
            String v = "fv-" + st.randomToken();
            synchronized (st) {
                verified.put(v, who);
            }
            JsonObject data = new JsonObject();
            data.addProperty("verified", v);
            JsonObject o = new JsonObject();
            o.addProperty("ttl", 3600);
            o.add("data", data);
            r.ok(o);
        });
        s.on("POST", "auth/verified", r -> {
            String[] who = verifiedIdentity(r);
            User found = null;
            synchronized (st) {
                for (User u : st.users.values()) if (who[0].equals(u.firebaseUid)) found = u;
            }
            if (found == null) throw new Halt(404, "No account is bound to this sign-in");
            signIn(r, found);
        });
        s.on("POST", "auth/verified/register", r -> {
            String[] who = verifiedIdentity(r);
            synchronized (st) {
                for (User u : st.users.values()) {
                    if (who[0].equals(u.firebaseUid)) throw new Halt(409, "An account is already bound to this sign-in");
                }
                if (who[1] != null && st.findByLogin(who[1]) != null) {
                    throw new Halt(409, "This email is already registered; sign in to bind it");
                }
                User u = st.createUser(who[1], null, who[2], null);
                u.firebaseUid = who[0];
                signIn(r, u);
            }
        });
        s.on("POST", "auth/verified/bind", r -> {
            String[] who = verifiedIdentity(r);
            User u = st.findByLogin(r.required("login"));
            if (u == null || !st.checkPassword(u, r.required("password"))) throw new Halt(422, "Wrong login or password");
            synchronized (st) {
                u.firebaseUid = who[0];
            }
            r.send(201, null);
        });

        s.on("GET", "devices", r -> {
            Session ses = session(r, true);
            JsonObject o = new JsonObject();
            synchronized (st) {
                o.add("data", devices(ses.user, ses.device));
            }
            r.ok(o);
        });
        s.on("DELETE", "devices/{uuid}", r -> {
            String auth = r.header(BackendServer.AUTH_HEADER);
            String bearer = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            User u;
            synchronized (st) {
                Integer limited = bearer == null ? null : st.deviceLimitTokens.get(bearer);
                u = limited != null ? st.users.get(limited) : null;
            }
            if (u == null) u = user(r);
            synchronized (st) {
                if (u.devices.remove(r.path(0)) == null) throw new Halt(404, "No such device on this account");
                if (bearer != null) st.deviceLimitTokens.remove(bearer);
            }
            r.send(200, null);
        });

        // ---- payments

        s.on("GET", "plans", r -> {
            User u = optionalUser(r);
            JsonArray list = new JsonArray();
            synchronized (st) {
                for (JsonObject p : st.plans.values()) {
                    JsonObject o = p.deepCopy();
                    boolean owned = false;
                    if (u != null) for (JsonObject sub : u.subscriptions) owned |= sub.get("plan_id").getAsInt() == p.get("id").getAsInt();
                    o.addProperty("can_buy", !owned);
                    o.add("channels", channelGroups(r, u, p));
                    list.add(o);
                }
            }
            JsonObject o = new JsonObject();
            o.add("data", list);
            r.ok(o);
        });

        s.on("PUT", "order/{price}", r -> {
            User u = user(r);
            JsonElement uid = r.json().get("user_id");
            if (uid != null && !uid.isJsonNull() && uid.getAsInt() != u.id) throw new Halt(NOT_ALLOWED, "The order must be made for your own account");
            JsonObject[] found = st.prices.get(r.pathInt(0));
            if (found == null) throw new Halt(404, "No such price");
            int planId = found[0].get("id").getAsInt();
            synchronized (st) {
                for (JsonObject sub : u.subscriptions) {
                    if (sub.get("plan_id").getAsInt() == planId) throw new Halt(400, "This package is already active or scheduled");
                }
                JsonElement special = found[2].get("special_value");
                Order order = st.createOrder(u, "plan", r.pathInt(0), discounted(u, Double.parseDouble((special.isJsonNull() ? found[2].get("value") : special).getAsString())),
                        found[2].get("currency").getAsString(), found[1].get("type").getAsString());
                JsonObject o = new JsonObject();
                o.addProperty("order_id", order.id);
                r.ok(o);
            }
        });

        s.on("POST", "payment/android/validate", r -> {
            User u = user(r);
            String data = r.required("data");
            JsonObject purchase;
            try {
                purchase = JsonParser.parseString(new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Halt(422, "The purchase data is not readable");
            }
            JsonElement orderId = purchase.get("order_id");
            Order order = orderId == null ? null : st.order(orderId.getAsInt());
            if (order == null || order.userId != u.id) throw new Halt(404, "No such order");
            // Nothing here can check a store signature, so no purchase is ever accepted.
            throw new Halt(402, "The purchase could not be verified");
        });

        s.on("POST", "promo", r -> {
            User u = user(r);
            String code = r.required("code");
            String message = st.applyPromo(u, code);
            if (message == null) throw new Halt(404, "Unknown promo code");
            JsonObject o = new JsonObject();
            o.addProperty("message", message);
            r.ok(o);
        });

        s.on("DELETE", "subscriptions/{id}", r -> {
            User u = user(r);
            synchronized (st) {
                for (JsonObject sub : u.subscriptions) {
                    if (sub.get("id").getAsInt() == r.pathInt(0)) {
                        sub.addProperty("recurrent", false);
                        r.send(200, null);
                        return;
                    }
                }
            }
            throw new Halt(404, "No such subscription");
        });

        s.on("GET", "order/gateways", r -> {
            user(r);
            JsonObject o = new JsonObject();
            o.add("data", st.seed.get("gateways"));
            r.ok(o);
        });

        s.on("POST", "order/replenishment", r -> {
            User u = user(r);
            String gateway = gateway(r.required("gateway"));
            double cents = Double.parseDouble(r.required("amount"));
            if (cents <= 0) throw new Halt(422, "The amount must be positive");
            Order order = st.createOrder(u, "balance", 0, cents / 100.0, "UAH", gateway);
            JsonObject o = new JsonObject();
            o.addProperty("order_id", order.id);
            r.ok(o);
        });

        s.on("GET", "bundles", r -> {
            User u = user(r);
            JsonObject o = new JsonObject();
            o.add("types", st.seed.getAsJsonObject("bundles").get("types"));
            JsonArray data = new JsonArray();
            for (JsonObject b : st.bundles.values()) data.add(bundle(u, b));
            o.add("data", data);
            r.ok(o);
        });
        s.on("POST", "bundles/compensate", r -> {
            User u = user(r);
            String gateway = gateway(r.required("gateway"));
            synchronized (st) {
                if (u.balance >= 0) throw new Halt(409, "There is nothing to compensate");
                Order order = st.createOrder(u, "compensate", 0, -u.balance, "UAH", gateway);
                JsonObject o = new JsonObject();
                o.addProperty("data", order.id);
                r.ok(o);
            }
        });
        s.on("POST", "bundles/{id}", r -> {
            User u = user(r);
            JsonObject b = st.bundles.get(r.pathInt(0));
            if (b == null) throw new Halt(404, "No such bundle");
            String gw = r.field("gateway");
            double amount = discounted(u, b.get("amount").getAsDouble());
            JsonObject resp = new JsonObject();
            synchronized (st) {
                if (gw == null || gw.isBlank()) {
                    if (u.balance < amount) {
                        throw new Halt(402, String.format(Locale.ROOT, "Not enough money on the balance: %.2f of %.2f UAH", u.balance, amount));
                    }
                    u.balance -= amount;
                    u.promoDiscount = 0;
                    u.bundles.add(b.get("id").getAsInt());
                    resp.addProperty("is_completed", true);
                    resp.addProperty("message", String.format(Locale.ROOT, "Subscribed to %s: %.2f UAH taken from the balance", b.get("title").getAsString(), amount));
                } else {
                    Order order = st.createOrder(u, "bundle", b.get("id").getAsInt(), amount, "UAH", gateway(gw));
                    resp.addProperty("invoice_id", order.id);
                    resp.addProperty("is_completed", false);
                    resp.addProperty("type", "invoice");
                    resp.addProperty("summary", b.get("title").getAsString() + ": " + String.format(Locale.ROOT, "%.2f UAH", amount));
                    resp.addProperty("message", "Pay the invoice to subscribe");
                    resp.addProperty("expired_at", State.iso(order.createdAt + 24 * 3600));
                }
            }
            JsonObject o = new JsonObject();
            o.add("data", resp);
            r.ok(o);
        });
        s.on("DELETE", "bundles/{id}", r -> {
            User u = user(r);
            JsonObject b = st.bundles.get(r.pathInt(0));
            if (b == null) throw new Halt(404, "No such bundle");
            synchronized (st) {
                boolean cancelled = false;
                for (Order order : st.orders.values()) {
                    if (order.userId == u.id && "bundle".equals(order.kind) && order.itemId == b.get("id").getAsInt()) {
                        cancelled |= st.cancelOrder(order);
                    }
                }
                cancelled |= u.bundles.remove(b.get("id").getAsInt());
                if (!cancelled) throw new Halt(409, "You are not subscribed to this bundle");
            }
            JsonObject c = new JsonObject();
            c.addProperty("id", b.get("id").getAsInt());
            c.addProperty("message", "The subscription to " + b.get("title").getAsString() + " was cancelled");
            JsonObject o = new JsonObject();
            o.add("data", c);
            r.ok(o);
        });
    }

    // ================================================================ ProstoApi

    private void prostoApi(BackendServer s) {
        s.on("GET", "notifications/next", r -> {
            User u = user(r);
            JsonObject next;
            synchronized (st) {
                List<JsonObject> unread = unread(u);
                if (unread.isEmpty()) throw new Halt(404, "No unread notifications");
                next = unread.get(0);
                u.notifications.add(next);
            }
            JsonObject o = new JsonObject();
            o.add("data", next);
            r.ok(o);
        });

        s.on("POST", "support", r -> {
            User u = optionalUser(r);
            JsonObject req = r.json();
            if (!req.has("message") && !req.has("text")) throw new Halt(422, "The message is empty");
            synchronized (st) {
                (u == null ? st.supportRequests : u.supportRequests).add(req); // signed out: kept with its contact
            }
            r.send(201, null);
        });

        s.on("GET", "recurrent", r -> {
            User u = user(r);
            JsonObject o = new JsonObject();
            synchronized (st) {
                JsonObject data = u.recurrent == null ? null : u.recurrent.deepCopy();
                if (data != null) data.add("cards", cards(u, data.get("gateway").getAsString()));
                o.add("data", data == null ? JsonNull.INSTANCE : data);
            }
            o.add("gateways", st.seed.get("gateways"));
            JsonArray contract = new JsonArray();
            JsonObject offer = new JsonObject();
            offer.addProperty("type", "html");
            offer.addProperty("url", r.base() + "eula");
            contract.add(offer);
            o.add("contract", contract);
            r.ok(o);
        });
        s.on("POST", "recurrent", r -> {
            User u = user(r);
            String gw = gateway(r.required("gateway"));
            String mask = r.required("main_card");
            double max = Double.parseDouble(r.required("max_amount"));
            if (max <= 0 || max > 50000) throw new Halt(422, "The amount must be more than 0 and at most 500 UAH");
            synchronized (st) {
                JsonObject main = null;
                for (JsonObject c : u.cards) if (gw.equals(c.get("gateway").getAsString()) && mask.equals(c.get("mask").getAsString())) main = c;
                // Cards are linked only through a card page, which is never paid here.
                if (main == null) throw new Halt(422, "No card of " + gw + " is linked to the account");
                for (JsonObject c : u.cards) c.addProperty("subscription", c == main);
                u.recurrent = new JsonObject();
                u.recurrent.addProperty("gateway", gw);
                u.recurrent.addProperty("main_card", mask);
                u.recurrent.addProperty("max_amount", (int) max);
            }
            JsonObject o = new JsonObject();
            o.add("data", r.json());
            r.ok(o);
        });
        s.on("DELETE", "recurrent", r -> {
            User u = user(r);
            synchronized (st) {
                if (u.recurrent == null) throw new Halt(404, "No recurrent payment is set up");
                u.recurrent = null;
                for (JsonObject c : u.cards) c.addProperty("subscription", false);
            }
            r.send(204, null);
        });

        s.on("GET", "cards/{gateway}", r -> {
            User u = user(r);
            String gw = gateway(r.path(0));
            JsonObject o = new JsonObject();
            o.add("data", cards(u, gw));
            r.ok(o);
        });
        s.on("POST", "cards/{gateway}", r -> {
            User u = user(r);
            String gw = gateway(r.path(0));
            Order order = st.createOrder(u, "card", 0, 1.0, "UAH", gw);
            JsonObject data = new JsonObject();
            data.addProperty("type", "redirect");
            data.addProperty("redirect", r.base() + "order/" + order.id + "/pay");
            JsonObject o = new JsonObject();
            o.add("data", data);
            r.ok(o);
        });
        s.on("DELETE", "cards/{gateway}/{card_id}", r -> {
            User u = user(r);
            String gw = gateway(r.path(0));
            JsonObject card = null;
            synchronized (st) {
                for (JsonObject c : u.cards) if (gw.equals(c.get("gateway").getAsString()) && c.get("id").getAsInt() == r.pathInt(1)) card = c;
                if (card == null) throw new Halt(404, "No such card");
                if (card.get("subscription").getAsBoolean()) throw new Halt(409, "The card pays the recurrent payment; cancel it first");
                u.cards.remove(card);
            }
            JsonObject o = new JsonObject();
            o.add("data", card);
            r.ok(o);
        });

        s.on("GET", "program/full/{channel}", r -> {
            int id = knownChannel(r.pathInt(0));
            long from = r.qLong("from");
            long to = r.qLong("to");
            JsonArray data = new JsonArray();
            for (JsonObject p : st.programs(id, from, to)) data.add(program(r, p));
            List<JsonObject> all = st.programsByChannel.get(id);
            JsonObject o = new JsonObject();
            o.addProperty("ttl", State.iso(State.now() + 600));
            o.add("data", data);
            o.addProperty("first", State.iso(all.get(0).get("startUtc").getAsLong()));
            o.addProperty("last", State.iso(all.get(all.size() - 1).get("stopUtc").getAsLong()));
            r.ok(o);
        });
    }

    // ================================================================ VodApi (under vod/)

    private void vodApi(BackendServer s) {
        s.on("GET", "vod/main", r -> {
            User u = optionalUser(r);
            JsonArray list = new JsonArray();
            for (JsonElement id : st.seed.getAsJsonObject("vod").getAsJsonArray("main")) {
                list.add(collection(r, u, st.collections.get(id.getAsInt()), 0, 20, null));
            }
            JsonObject d = new JsonObject();
            d.add("collections", list);
            r.ok(vod(d));
        });

        s.on("GET", "vod/collection", r -> {
            User u = optionalUser(r);
            JsonObject c = st.collections.get(r.qInt("id", -1));
            if (c == null) throw new Halt(404, "No such collection");
            r.ok(vod(collection(r, u, c, r.qInt("offset", 0), r.qInt("limit", 20), r)));
        });

        s.on("GET", "vod/category", r -> {
            User u = optionalUser(r);
            int categoryId = r.qInt("id", -1);
            JsonObject c = st.vodCategories.get(categoryId);
            if (c == null && categoryId != 0) throw new Halt(404, "No such category"); // id 0: all categories
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject v : st.videos.values()) {
                if (categoryId == 0 || ids(v, "categories").contains(categoryId)) all.add(v);
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", categoryId);
            o.addProperty("slug", c == null ? "all" : c.get("slug").getAsString());
            o.addProperty("title", c == null ? "All" : c.get("title").getAsString());
            o.add("video", page(r, u, filter(all, r), r.qInt("offset", 0), r.qInt("limit", 20)));
            r.ok(vod(o));
        });

        BackendServer.Handler search = r -> {
            User u = optionalUser(r);
            String q = orDefault(r.q("query"), "").trim().toLowerCase(Locale.ROOT);
            int offset = r.qInt("offset", 0);
            int limit = r.qInt("limit", 20);
            List<JsonObject> found = new ArrayList<>();
            if (!q.isEmpty()) for (JsonObject v : st.videos.values()) {
                if (matches(v, q, "title") || matches(v, q, "original")) found.add(v);
            }
            List<JsonObject> catchup = new ArrayList<>();
            if (!q.isEmpty()) for (JsonObject p : st.programs.values()) {
                if (p.get("hasArchive").getAsBoolean() && p.get("stopUtc").getAsLong() < State.now()
                        && p.get("title").getAsString().toLowerCase(Locale.ROOT).contains(q)) catchup.add(catchupVideo(r, u, p));
                if (catchup.size() >= 50) break;
            }
            JsonArray peoples = new JsonArray();
            if (!q.isEmpty()) for (JsonObject p : st.people.values()) {
                if (matches(p, q, "name")) peoples.add(person(r, p));
            }
            JsonObject d = new JsonObject();
            d.add("videos", page(r, u, found, offset, limit));
            d.add("catchup", rawPage(catchup, offset, limit));
            JsonObject pp = new JsonObject();
            pp.add("list", peoples);
            d.add("peoples", pp);
            r.ok(vod(d));
        };
        s.on("GET", "vod/search", search);

        s.on("GET", "vod/video", r -> {
            User u = optionalUser(r);
            long id = r.qLong("id");
            JsonObject v = st.videos.get(id);
            if (v == null) {
                JsonObject ep = st.episodes.get(id);
                if (ep == null) throw new Halt(404, "No such video");
                r.ok(vod(episodeVideo(r, u, ep)));
                return;
            }
            r.ok(vod(videoFull(r, u, v)));
        });

        s.on("GET", "vod/program", r -> {
            JsonObject p = st.programs.get(r.qLong("id"));
            if (p == null) throw new Halt(404, "No such programme");
            if (!p.get("hasArchive").getAsBoolean() || p.get("startUtc").getAsLong() > State.now()) {
                throw new Halt(404, "This programme has no recording");
            }
            User u = optionalUser(r);
            JsonObject o = catchupVideo(r, u, p);
            personal(o, u, p.get("id").getAsLong());
            r.ok(vod(o));
        });

        s.on("GET", "vod/trailer", r -> {
            JsonObject v = st.videos.get(r.qLong("id"));
            if (v == null || !v.has("trailer")) throw new Halt(404, "No trailer for this video");
            r.ok(vod(stream(r, v.get("id").getAsLong(), "trailer", v.get("trailer").getAsInt(), null)));
        });

        s.on("GET", "vod/configuration", r -> {
            User u = optionalUser(r);
            JsonObject vodSeed = st.seed.getAsJsonObject("vod");
            JsonObject d = new JsonObject();
            d.addProperty("cache", 3600);
            d.add("user", vodUser(u));
            JsonArray mods = new JsonArray();
            for (JsonObject m : st.modules.values()) {
                JsonObject o = new JsonObject();
                o.addProperty("id", m.get("id").getAsInt());
                o.addProperty("slug", m.get("slug").getAsString());
                o.addProperty("title", m.get("title").getAsString());
                mods.add(o);
            }
            d.add("modules", mods);
            d.add("person_types", vodSeed.get("personTypes"));
            JsonArray cats = new JsonArray();
            for (JsonObject c : st.vodCategories.values()) {
                JsonObject o = new JsonObject();
                o.addProperty("id", c.get("id").getAsInt());
                o.addProperty("slug", c.get("slug").getAsString());
                o.addProperty("title", c.get("title").getAsString());
                List<JsonObject> videos = new ArrayList<>();
                for (JsonObject v : st.videos.values()) if (ids(v, "categories").contains(c.get("id").getAsInt())) videos.add(v);
                o.add("video", page(r, u, videos, 0, 20));
                cats.add(o);
            }
            d.add("categories", cats);
            d.add("stats", vodSeed.get("stats"));
            r.ok(vod(d));
        });

        s.on("GET", "vod/history", r -> {
            User u = user(r);
            boolean watched = "watched".equals(r.q("list"));
            List<JsonObject> list = new ArrayList<>();
            synchronized (st) {
                List<Hist> hs = new ArrayList<>(u.history.values());
                hs.sort(Comparator.comparingLong((Hist h) -> h.updated).reversed());
                for (Hist h : hs) {
                    if (watched && h.watched) continue; // list=watched: what can be continued; else the whole history
                    JsonObject v = historyVideo(r, u, h);
                    if (v != null) list.add(v);
                }
            }
            r.ok(vod(rawPage(list, 0, list.size())));
        });
        s.on("DELETE", "vod/history", r -> {
            User u = user(r);
            String list = r.q("list");
            String id = r.q("id");
            synchronized (st) {
                if (id != null) {
                    if (u.history.remove(Long.parseLong(id)) == null) throw new Halt(404, "Not in the history");
                } else {
                    boolean watched = "watched".equals(list);
                    u.history.values().removeIf(h -> !watched || !h.watched);
                }
            }
            r.send(200, null);
        });

        s.on("GET", "vod/stream", r -> {
            User u = user(r);
            long id = r.qLong("id");
            boolean trailer = Boolean.parseBoolean(r.q("trailer"));
            JsonObject v = st.videos.get(id);
            JsonObject ep = st.episodes.get(id);
            if (v == null && ep == null) throw new Halt(404, "No such video");
            JsonObject owner = v != null ? v : st.videos.get(ep.get("series_id").getAsLong());
            if (trailer) {
                if (!owner.has("trailer")) throw new Halt(404, "No trailer for this video");
                r.ok(vod(stream(r, owner.get("id").getAsLong(), "trailer", owner.get("trailer").getAsInt(), r.q("audio"))));
                return;
            }
            if (!videoAvailable(u, owner)) throw new Halt(402, "Subscribe to watch this video");
            int duration = (v != null ? v : ep).get("duration").getAsInt();
            synchronized (st) {
                Hist h = u.history.computeIfAbsent(id, k -> new Hist(id, "vod"));
                h.updated = State.now();
            }
            r.ok(vod(stream(r, id, "vod", duration, r.q("audio"))));
        });

        s.on("GET", "vod/episodes", r -> {
            User u = optionalUser(r);
            JsonObject season = st.seasons.get(r.qLong("id"));
            if (season == null) throw new Halt(404, "No such season");
            JsonArray eps = new JsonArray();
            for (JsonElement e : season.getAsJsonArray("episodes")) eps.add(episode(r, u, e.getAsJsonObject(), season));
            JsonObject videos = new JsonObject();
            videos.add("list", eps);
            JsonObject o = new JsonObject();
            o.addProperty("id", season.get("id").getAsLong());
            o.addProperty("title", season.get("title").getAsString());
            o.add("video", videos);
            r.ok(vod(o));
        });

        s.on("GET", "vod/filter", r -> {
            JsonObject f = st.seed.getAsJsonObject("vod").getAsJsonObject("filters");
            JsonObject d = new JsonObject();
            d.add("categories", f.get("categories"));
            JsonArray cols = new JsonArray();
            JsonObject any = f.getAsJsonArray("categories").get(0).getAsJsonObject();
            for (JsonObject c : st.collections.values()) {
                if (!"video".equals(c.get("type").getAsString())) continue;
                List<JsonObject> videos = new ArrayList<>();
                for (JsonElement e : c.getAsJsonArray("videos")) videos.add(st.videos.get(e.getAsLong()));
                JsonObject o = new JsonObject();
                o.addProperty("id", c.get("id").getAsInt());
                o.add("available", available(any.getAsJsonObject("available"), videos));
                cols.add(o);
            }
            d.add("collections", cols);
            r.ok(vod(d));
        });

        s.on("GET", "vod/favorites", r -> {
            User u = user(r);
            String type = orDefault(r.q("type"), "catalog");
            List<JsonObject> list = new ArrayList<>();
            synchronized (st) {
                List<Long> ids = new ArrayList<>(u.vodFavorites.getOrDefault(type, new LinkedHashSet<>()));
                java.util.Collections.reverse(ids);
                for (long id : ids) {
                    JsonObject v = st.videos.get(id);
                    if (v != null) list.add(videoShort(r, u, v));
                    else if (st.programs.containsKey(id)) list.add(catchupVideo(r, u, st.programs.get(id)));
                }
            }
            r.ok(vod(rawPage(list, 0, list.size())));
        });
        s.on("PUT", "vod/favorites", r -> {
            User u = user(r);
            long id = r.qLong("id");
            String type = orDefault(r.q("type"), "catalog");
            if (!st.videos.containsKey(id) && !st.programs.containsKey(id)) throw new Halt(404, "No such video");
            synchronized (st) {
                u.vodFavorites.computeIfAbsent(type, k -> new LinkedHashSet<>()).add(id);
            }
            r.send(200, null);
        });
        s.on("DELETE", "vod/favorites", r -> {
            User u = user(r);
            String type = orDefault(r.q("type"), "catalog");
            String id = r.q("id");
            synchronized (st) {
                LinkedHashSet<Long> set = u.vodFavorites.computeIfAbsent(type, k -> new LinkedHashSet<>());
                if (id == null) set.clear();
                else if (!set.remove(Long.parseLong(id))) throw new Halt(404, "Not a favourite");
            }
            r.send(200, null);
        });

        s.on("PUT", "vod/rating", r -> rate(r, 1));
        s.on("DELETE", "vod/rating", r -> rate(r, -1));

        s.on("GET", "vod/stats", r -> {
            User u = user(r);
            long id = r.qLong("id");
            long position = r.qLong("duration");
            boolean catchup = Boolean.parseBoolean(r.q("catchup"));
            synchronized (st) {
                JsonObject v = st.videos.containsKey(id) ? st.videos.get(id) : st.episodes.get(id);
                long length;
                if (catchup) {
                    JsonObject p = st.programs.get(id);
                    if (p == null) throw new Halt(404, "No such programme");
                    length = p.get("stopUtc").getAsLong() - p.get("startUtc").getAsLong();
                } else {
                    if (v == null) throw new Halt(404, "No such video");
                    length = v.get("duration").getAsLong();
                }
                Hist h = u.history.computeIfAbsent(id, k -> new Hist(id, catchup ? "catchup" : "vod"));
                h.position = Math.max(0, Math.min(position, length));
                h.updated = State.now();
                h.watched = length > 0 && h.position >= length * 0.95;
            }
            r.send(200, null);
        });

        s.on("GET", "vod/people", r -> {
            User u = optionalUser(r);
            JsonObject p = st.people.get(r.qLong("id"));
            if (p == null) throw new Halt(404, "No such person");
            JsonObject o = person(r, p);
            List<JsonObject> films = new ArrayList<>();
            for (JsonObject v : st.videos.values()) {
                for (JsonElement e : v.getAsJsonArray("people")) {
                    if (e.getAsJsonObject().get("id").getAsLong() == p.get("id").getAsLong()) {
                        films.add(v);
                        break;
                    }
                }
            }
            o.add("video", page(r, u, films, 0, films.size()));
            r.ok(vod(o));
        });

        s.on("GET", "vod/module", r -> {
            User u = optionalUser(r);
            JsonObject m = st.modules.get(r.qInt("id", -1));
            if (m == null) throw new Halt(404, "No such module");
            JsonObject o = new JsonObject();
            o.addProperty("id", m.get("id").getAsInt());
            o.addProperty("slug", m.get("slug").getAsString());
            o.addProperty("title", m.get("title").getAsString());
            o.add("digest", digestVideos(r, u, st.digests.get(m.get("digest").getAsInt())));
            JsonArray cats = new JsonArray();
            for (JsonElement e : m.getAsJsonArray("categories")) {
                JsonObject c = st.collections.get(e.getAsInt()); // a collection of one category's videos
                JsonObject co = new JsonObject();
                co.addProperty("id", c.get("id").getAsInt());
                co.addProperty("slug", c.get("slug").getAsString());
                co.addProperty("title", c.get("title").getAsString());
                co.addProperty("type", "category");
                cats.add(co);
            }
            o.add("categories", cats);
            JsonArray cols = new JsonArray();
            for (JsonElement e : m.getAsJsonArray("collections")) cols.add(collection(r, u, st.collections.get(e.getAsInt()), 0, 20, null));
            o.add("collections", cols);
            r.ok(vod(o));
        });

        s.on("GET", "vod/digest", r -> {
            User u = optionalUser(r);
            JsonObject dg = st.digests.get(r.qInt("id", -1));
            if (dg == null) throw new Halt(404, "No such digest");
            int moduleId = -1;
            for (JsonObject m : st.modules.values()) if (m.get("digest").getAsInt() == dg.get("id").getAsInt()) moduleId = m.get("id").getAsInt();
            JsonObject o = new JsonObject();
            JsonArray list = digestVideos(r, u, dg);
            JsonObject videos = new JsonObject();
            videos.addProperty("count", list.size());
            videos.addProperty("total", list.size());
            videos.add("list", list);
            o.add("video", videos);
            o.addProperty("module_id", moduleId);
            r.ok(vod(o));
        });

        s.on("GET", "vod/user", r -> r.ok(vod(vodUser(optionalUser(r)))));
    }

    private void rate(Req r, int vote) {
        User u = user(r);
        long id = r.qLong("id");
        if (!st.videos.containsKey(id) && !st.episodes.containsKey(id) && !st.programs.containsKey(id)) throw new Halt(404, "No such video");
        synchronized (st) {
            Integer old = u.ratings.get(id);
            if (old != null && old == vote) u.ratings.remove(id); // the same vote again takes it back
            else u.ratings.put(id, vote);
        }
        r.send(200, null);
    }

    // ================================================================ CAS, ISP playlist, HLS

    private void media(BackendServer s) {
        s.on("GET", "play/{channel}", r -> cas(r, r.base() + "play/" + r.path(0), false));
        s.on("GET", "play/{channel}/{program}", r -> cas(r, r.base() + "play/" + r.path(0) + "/" + r.path(1)
                + (r.q("timeshift") != null ? "?timeshift=1" : ""), false));
        s.on("GET", "play/{channel}/{utc}/{duration}", r -> cas(r, r.base() + "play/" + r.path(0) + "/" + r.path(1) + "/" + r.path(2), false));

        s.on("GET", "isp/playlist.m3u", r -> {
            StringBuilder m3u = new StringBuilder("#EXTM3U\n");
            for (JsonElement e : st.seed.getAsJsonArray("ispChannels")) {
                JsonObject c = e.getAsJsonObject();
                m3u.append("#EXTINF:-1 tvg-id=\"").append(c.get("id").getAsInt()).append("\" group-title=\"")
                        .append(c.get("group").getAsString()).append("\",").append(c.get("name").getAsString()).append('\n')
                        .append(r.base()).append("hls/isp/").append(c.get("id").getAsInt()).append("/index.m3u8?")
                        .append(sign("isp/" + c.get("id").getAsInt())).append('\n');
            }
            r.sendText(200, "audio/x-mpegurl; charset=utf-8", m3u.toString());
        });

        s.on("GET", "hls/{kind}/{id}/index.m3u8", r -> {
            String key = r.path(0) + "/" + r.path(1);
            checkSignature(r, key);
            StringBuilder m = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT + "\n");
            String q = "?" + sign(key);
            if (r.path(0).equals("live") || r.path(0).equals("isp")) {
                long seq = State.now() / SEGMENT - 3;
                m.append("#EXT-X-MEDIA-SEQUENCE:").append(seq).append('\n');
                for (long i = seq; i < seq + 3; i++) m.append("#EXTINF:").append(SEGMENT).append(".0,\n").append(i).append(".ts").append(q).append('\n');
            } else {
                long length = Long.parseLong(orDefault(r.q("length"), "60"));
                long segments = Math.max(1, (length + SEGMENT - 1) / SEGMENT);
                m.append("#EXT-X-PLAYLIST-TYPE:VOD\n#EXT-X-MEDIA-SEQUENCE:0\n");
                for (long i = 0; i < segments; i++) {
                    long len = Math.min(SEGMENT, length - i * SEGMENT);
                    m.append("#EXTINF:").append(Math.max(1, len)).append(".0,\n").append(i).append(".ts").append(q).append('\n');
                }
                m.append("#EXT-X-ENDLIST\n");
            }
            r.sendText(200, "application/vnd.apple.mpegurl", m.toString());
        });
        s.on("GET", "hls/{kind}/{id}/subtitles.srt", r -> {
            String srt = "1\n00:00:01,000 --> 00:00:05,000\nSubtitles of stream " + r.path(1) + " (" + orDefault(r.q("lang"), "") + ")\n\n";
            r.sendText(200, "application/x-subrip; charset=utf-8", srt);
        });
        s.on("GET", "hls/{kind}/{id}/thumbnails.vtt", r -> {
            long length = Long.parseLong(orDefault(r.q("length"), "60"));
            StringBuilder vtt = new StringBuilder("WEBVTT\n\n");
            for (long t = 0, n = 0; t < length; t += 600, n++) {
                vtt.append(vttTime(t)).append(" --> ").append(vttTime(Math.min(length, t + 600))).append('\n')
                        .append(r.base()).append("images/thumb/").append(r.path(0)).append('-').append(r.path(1)).append('-').append(n)
                        .append(".png#xywh=0,0,160,90\n\n");
            }
            r.sendText(200, "text/vtt; charset=utf-8", vtt.toString());
        });
        s.on("GET", "hls/{kind}/{id}/{segment}", r -> {
            String key = r.path(0) + "/" + r.path(1);
            checkSignature(r, key);
            String seg = r.path(2);
            if (!seg.endsWith(".ts")) throw new Halt(404, "No such segment");
            long n = Long.parseLong(seg.substring(0, seg.length() - 3));
            r.sendBytes(200, "video/mp2t", Segments.silentAac(n, SEGMENT));
        });

        s.on("GET", "speedtest/{size}", r -> {
            int size = Math.min(r.pathInt(0), 16 * 1024 * 1024);
            r.sendBytes(200, "application/octet-stream", new byte[size]);
        });
        s.on("GET", "images/{kind}/{name}", r -> r.sendBytes(200, "image/png", Segments.png(r.path(0) + "/" + r.path(1))));
    }

    /**
     * The CAS answer for a stream URL this server handed out: the playback URL when the account
     * may watch, otherwise a CAS error ("e") the player shows. check = the app's trial check.
     */
    private void cas(Req r, String url, boolean check) {
        User u = optionalUser(r);
        String path = url.replaceFirst("^https?://[^/]+/", "");
        String query = "";
        int qm = path.indexOf('?');
        if (qm >= 0) {
            query = path.substring(qm + 1);
            path = path.substring(0, qm);
        }
        String[] parts = path.split("/");
        if (parts.length < 2 || !parts[0].equals("play")) throw new Halt(404, "Not a stream of this service");
        int channelId = Integer.parseInt(parts[1]);
        JsonObject channel = st.channels.get(channelId);
        JsonObject o = new JsonObject();
        if (channel == null) {
            // a channel of the ISP playlist: free on the ISP's network, live only
            for (JsonElement e : st.seed.getAsJsonArray("ispChannels")) {
                if (e.getAsJsonObject().get("id").getAsInt() != channelId || parts.length != 2) continue;
                if (check) o.add("p", JsonNull.INSTANCE);
                else o.addProperty("p", r.base() + "hls/isp/" + channelId + "/index.m3u8?" + sign("isp/" + channelId));
                r.ok(o);
                return;
            }
            throw new Halt(404, "No such channel");
        }
        String available = st.availability(u, channel);
        if (!"none".equals(available)) {
            if (check) {
                o.add("p", JsonNull.INSTANCE);
                r.ok(o);
                return;
            }
            String hls;
            if (parts.length == 2) {
                hls = "live/" + channelId;
            } else if (parts.length == 3) {
                JsonObject p = st.programs.get(Long.parseLong(parts[2]));
                if (p == null || p.get("channelId").getAsInt() != channelId) throw new Halt(404, "No such programme");
                boolean timeshift = query.contains("timeshift");
                if (p.get("startUtc").getAsLong() > State.now()) {
                    o.add("e", casError(0, null, "This programme has not been aired yet", channelId));
                    r.ok(o);
                    return;
                }
                if (!timeshift && !p.get("hasArchive").getAsBoolean()) {
                    o.add("e", casError(0, null, "This programme has no recording", channelId));
                    r.ok(o);
                    return;
                }
                hls = "archive/" + p.get("id").getAsLong();
                long length = Math.min(p.get("stopUtc").getAsLong(), State.now()) - p.get("startUtc").getAsLong();
                o.addProperty("p", r.base() + "hls/" + hls + "/index.m3u8?length=" + Math.max(SEGMENT, length) + "&" + sign(hls));
                addCas(o, r, channelId);
                r.ok(o);
                return;
            } else {
                long utc = Long.parseLong(parts[2]);
                long duration = Long.parseLong(parts[3]);
                if (utc > State.now()) {
                    o.add("e", casError(0, null, "This programme has not been aired yet", channelId));
                    r.ok(o);
                    return;
                }
                hls = "catchup/" + channelId + "-" + utc;
                o.addProperty("p", r.base() + "hls/" + hls + "/index.m3u8?length=" + Math.max(SEGMENT, duration) + "&" + sign(hls));
                addCas(o, r, channelId);
                r.ok(o);
                return;
            }
            o.addProperty("p", r.base() + "hls/" + hls + "/index.m3u8?" + sign(hls));
            addCas(o, r, channelId);
            if ("demo".equals(available)) {
                long left = u.trialStartedAt + State.TRIAL_SECONDS - State.now();
                o.addProperty("m", "Trial: " + Math.max(1, (left + 86399) / 86400) + " day(s) left");
            }
            r.ok(o);
            return;
        }
        if (u == null && channel.get("adult").getAsBoolean()) {
            o.add("e", casError(3, null, "Sign in to subscribe to this channel", channelId));
        } else if (u == null) {
            o.add("e", casError(1, null, "Sign in to start the free trial", channelId));
        } else if (channel.get("adult").getAsBoolean()) {
            o.add("e", casError(4, null, "Subscribe to watch this channel", channelId));
        } else if (!st.trialActive(u)) {
            o.add("e", casError(2, "Your 7-day trial is over", "Choose a plan to keep watching", channelId));
        } else {
            o.add("e", casError(4, null, "Subscribe to watch this channel", channelId));
        }
        r.ok(o);
    }

    private void addCas(JsonObject o, Req r, int channelId) {
        JsonObject c = new JsonObject();
        c.addProperty("i", 300);
        c.addProperty("l", r.base() + "play/" + channelId);
        o.add("c", c);
    }

    private JsonObject casError(int type, String title, String message, int channelId) {
        JsonObject e = new JsonObject();
        e.addProperty("t", type == 0 ? "FAILED" : String.valueOf(type)); // CasError.ErrorType names
        e.addProperty("h", title);
        e.addProperty("m", message);
        JsonArray plans = new JsonArray();
        for (int id : st.plansWithChannel(channelId)) {
            JsonObject p = new JsonObject();
            p.addProperty("id", id);
            p.addProperty("name", st.plans.get(id).get("name").getAsString());
            plans.add(p);
        }
        e.add("plans", plans);
        return e;
    }

    /** "hh:mm:ss.000" of a WebVTT cue. */
    private static String vttTime(long seconds) {
        return String.format(Locale.ROOT, "%02d:%02d:%02d.000", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** Query part "exp=..&sig=.." that lets a playback URL be used for a few hours. */
    private String sign(String key) {
        long exp = State.now() + 6 * 3600;
        return "exp=" + exp + "&sig=" + server.tokens.mac(key + "|" + exp);
    }

    private void checkSignature(Req r, String key) {
        String exp = r.q("exp");
        String sig = r.q("sig");
        if (exp == null || sig == null || !sig.equals(server.tokens.mac(key + "|" + exp))) throw new Halt(403, "Invalid stream link");
        if (Long.parseLong(exp) < State.now()) throw new Halt(403, "The stream link has expired");
    }

    // ================================================================ browser pages

    private void pages(BackendServer s) {
        s.on("GET", "order/{order}/pay", r -> orderPage(r, st.order(r.pathInt(0))));
        s.on("GET", "bundles/invoice/{order}", r -> orderPage(r, st.order(r.pathInt(0))));
        s.on("POST", "order/{order}/cancel", r -> {
            Order order = st.order(r.pathInt(0));
            if (order == null) throw new Halt(404, "No such order");
            st.cancelOrder(order);
            orderPage(r, order);
        });
        s.on("GET", "reset/{token}", r -> {
            String token = r.path(0);
            boolean valid = st.resetTokens.containsKey(token);
            r.sendText(valid ? 200 : 404, "text/html; charset=utf-8", html("Password reset",
                    valid ? "<p>Open this link in the app to choose a new password.</p><p><a href=\"lormelor://password/reset/"
                            + esc(token) + "\">Open the app</a></p>" : "<p>This link is not valid.</p>"));
        });
        s.on("GET", "eula", r -> r.sendText(200, "text/html; charset=utf-8", html("Terms of use",
                "<p>Terms of use of the local stand-in service. Nothing here is billed.</p>")));
    }

    private void orderPage(Req r, Order order) {
        if (order == null) throw new Halt(404, "No such order");
        String what;
        switch (order.kind) {
            case "plan": what = st.prices.get(order.itemId)[0].get("name").getAsString(); break;
            case "bundle": what = st.bundles.get(order.itemId).get("title").getAsString(); break;
            case "balance": what = "Balance top-up"; break;
            case "card": what = "Linking a card"; break;
            default: what = "Compensation";
        }
        StringBuilder b = new StringBuilder();
        b.append("<p>Order <b>#").append(order.id).append("</b>: ").append(esc(what)).append("</p>")
                .append(String.format(Locale.ROOT, "<p>Amount: %.2f %s, via %s</p>", order.amount, esc(order.currency), esc(order.gateway)))
                .append("<p id=\"status\">Status: ").append(order.status).append("</p>");
        if ("pending".equals(order.status)) {
            b.append("<p>Payments cannot be made on this local service.</p>")
                    .append("<form method=\"post\" action=\"").append(r.base()).append("order/").append(order.id)
                    .append("/cancel\"><button id=\"cancel\" type=\"submit\">Cancel payment</button></form>");
        } else {
            b.append("<p>The payment was cancelled. You can close this page.</p>");
        }
        r.sendText(200, "text/html; charset=utf-8", html("Payment", b.toString()));
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ================================================================ JSON builders

    private JsonObject channel(Req r, User u, JsonObject c, int number) {
        int id = c.get("id").getAsInt();
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", c.get("name").getAsString());
        o.addProperty("image", r.base() + "images/channel/" + id + ".png");
        o.addProperty("banner", r.base() + "images/banner/" + id + ".png");
        // the channel's key (one path segment): the app's reminder link lormelor://play/{url} finds it by that
        o.addProperty("url", c.get("searchHelp").getAsString().replaceAll("[^a-z0-9]+", "-"));
        o.addProperty("searchHelp", c.get("searchHelp").getAsString());
        o.addProperty("adult", c.get("adult").getAsBoolean());
        o.add("message", c.get("message"));
        o.addProperty("hasEpg", c.get("hasEpg").getAsBoolean());
        o.add("startsAt", c.get("startsAt"));
        o.add("stopsAt", c.get("stopsAt"));
        JsonArray cats = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("categories")) {
            for (JsonElement cat : st.seed.getAsJsonArray("categories")) {
                if (cat.getAsJsonObject().get("id").getAsInt() == e.getAsInt()) cats.add(cat);
            }
        }
        o.add("categories", cats);
        JsonObject source = new JsonObject();
        source.addProperty("name", c.get("radio").getAsBoolean() ? "radio" : "tv");
        source.addProperty("free", c.get("free").getAsBoolean());
        JsonObject stream = new JsonObject();
        stream.addProperty("url", r.base() + "play/" + id);
        stream.addProperty("type", "youtvc");
        source.add("stream", stream);
        synchronized (st) {
            source.addProperty("available", st.availability(u, c));
            o.add("source", source);
            int fav = u == null ? -1 : u.favoriteChannels.indexOf(id);
            o.addProperty("favorite", fav >= 0);
            o.addProperty("favoriteOrder", fav);
            o.addProperty("paretnControl", u != null && u.parentControl.contains(id));
            o.addProperty("userAvailable", !"none".equals(st.availability(u, c)));
        }
        o.addProperty("hasArchive", c.get("hasArchive").getAsBoolean());
        o.addProperty("number", number);
        o.add("bundlesId", c.get("bundles"));
        return o;
    }

    /** A channel the ISP playlist lists: free on the ISP's network, its stream from the playlist. */
    private JsonObject ispChannel(Req r, JsonObject c, int number) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.get("id").getAsInt());
        o.addProperty("name", c.get("name").getAsString());
        o.addProperty("image", "");
        o.addProperty("banner", "");
        o.addProperty("url", "isp-" + c.get("id").getAsInt());
        o.addProperty("searchHelp", c.get("name").getAsString().toLowerCase(Locale.ROOT));
        o.addProperty("adult", false);
        o.add("message", JsonNull.INSTANCE);
        o.addProperty("hasEpg", false);
        o.add("startsAt", JsonNull.INSTANCE);
        o.add("stopsAt", JsonNull.INSTANCE);
        JsonArray cats = new JsonArray();
        JsonObject cat = new JsonObject();
        cat.addProperty("id", 900);
        cat.addProperty("order", 900);
        cat.addProperty("name", c.get("group").getAsString());
        cats.add(cat);
        o.add("categories", cats);
        JsonObject source = new JsonObject();
        source.addProperty("name", "isp");
        source.addProperty("free", true);
        JsonObject stream = new JsonObject();
        stream.addProperty("url", r.base() + "play/" + c.get("id").getAsInt());
        stream.addProperty("type", "youtvc");
        source.add("stream", stream);
        source.addProperty("available", "full");
        o.add("source", source);
        o.addProperty("favorite", false);
        o.addProperty("favoriteOrder", -1);
        o.addProperty("paretnControl", false);
        o.addProperty("userAvailable", true);
        o.addProperty("hasArchive", false);
        o.addProperty("number", number);
        o.add("bundlesId", new JsonArray());
        return o;
    }

    private static List<JsonObject> parseM3u(String m3u) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject pending = null;
        for (String line : m3u.split("\\r?\\n")) {
            line = line.trim();
            if (line.startsWith("#EXTINF")) {
                pending = new JsonObject();
                java.util.regex.Matcher id = java.util.regex.Pattern.compile("tvg-id=\"(\\d+)\"").matcher(line);
                java.util.regex.Matcher group = java.util.regex.Pattern.compile("group-title=\"([^\"]*)\"").matcher(line);
                pending.addProperty("id", id.find() ? Integer.parseInt(id.group(1)) : 9000 + out.size());
                pending.addProperty("group", group.find() ? group.group(1) : "ISP");
                pending.addProperty("name", line.substring(line.lastIndexOf(',') + 1).trim());
            } else if (!line.isEmpty() && !line.startsWith("#") && pending != null) {
                pending.addProperty("url", line);
                out.add(pending);
                pending = null;
            }
        }
        return out;
    }

    private JsonObject program(Req r, JsonObject p) {
        long start = p.get("startUtc").getAsLong();
        long stop = p.get("stopUtc").getAsLong();
        int channelId = p.get("channelId").getAsInt();
        JsonObject o = new JsonObject();
        o.addProperty("id", p.get("id").getAsLong());
        o.addProperty("title", p.get("title").getAsString());
        o.add("description", p.get("description"));
        o.addProperty("start", State.iso(start));
        o.addProperty("stop", State.iso(stop));
        boolean archived = p.get("hasArchive").getAsBoolean() && start < State.now();
        o.addProperty("has_archive", archived);
        o.addProperty("url", r.base() + "play/" + channelId + "/" + p.get("id").getAsLong());
        o.addProperty("timeshift_url", r.base() + "play/" + channelId + "/" + p.get("id").getAsLong() + "?timeshift=1");
        o.addProperty("channel_id", channelId);
        return o;
    }

    private JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("name", u.name);
        o.addProperty("email", u.email);
        o.addProperty("avatar", "");
        o.addProperty("phone", u.phone);
        o.addProperty("trialStartedAt", State.iso(u.trialStartedAt));
        JsonArray subs = new JsonArray();
        for (JsonObject s : u.subscriptions) subs.add(s);
        o.add("subscriptions", subs);
        o.add("vod", vodUser(u));
        o.addProperty("balance", u.balance);
        double recommended = 0;
        for (JsonObject b : st.bundles.values()) recommended = Math.max(recommended, b.get("amount").getAsDouble());
        o.addProperty("recommendedBalance", Math.max(0, recommended - u.balance));
        o.addProperty("status", st.hasAnySubscription(u) ? "active" : st.trialActive(u) ? "trial" : "inactive");
        o.addProperty("isActive", st.hasAnySubscription(u) || st.trialActive(u));
        return o;
    }

    private JsonObject vodUser(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u == null ? 0 : u.id);
        return o;
    }

    /** The account's linked cards of a gateway (plus "gateway", which the app ignores). */
    private JsonArray cards(User u, String gateway) {
        JsonArray out = new JsonArray();
        synchronized (st) {
            for (JsonObject c : u.cards) if (gateway.equals(c.get("gateway").getAsString())) out.add(c.deepCopy());
        }
        return out;
    }

    private JsonObject bundle(User u, JsonObject b) {
        JsonObject o = new JsonObject();
        o.addProperty("id", b.get("id").getAsInt());
        o.addProperty("title", b.get("title").getAsString());
        o.addProperty("type", b.get("type").getAsString());
        JsonObject content = new JsonObject();
        content.addProperty("description", b.get("description").getAsString());
        content.add("channels_id", b.get("channels"));
        o.add("content", content);
        JsonObject cost = new JsonObject();
        cost.addProperty("title", String.format(Locale.ROOT, "%.2f UAH / month", discounted(u, b.get("amount").getAsDouble())));
        o.add("cost", cost);
        boolean pending = false;
        boolean subscribed;
        synchronized (st) {
            for (Order order : st.orders.values()) {
                pending |= order.userId == u.id && "bundle".equals(order.kind) && order.itemId == b.get("id").getAsInt() && "pending".equals(order.status);
            }
            subscribed = u.bundles.contains(b.get("id").getAsInt());
        }
        JsonObject status = new JsonObject();
        status.addProperty("title", subscribed ? "Subscribed" : pending ? "Waiting for payment" : "Not subscribed");
        status.addProperty("description", subscribed ? "Paid from the balance" : pending ? "The invoice has not been paid yet" : "Subscribe to get these channels");
        o.add("status", status);
        JsonObject action = new JsonObject();
        // Not subscribed: from the balance when it covers the price, else through a gateway; a debt is compensated first.
        double price = discounted(u, b.get("amount").getAsDouble());
        String type = pending || subscribed ? "unsubscribe" : u.balance < 0 ? "compensate" : u.balance >= price ? "subscribe" : "payments";
        action.addProperty("type", type);
        action.addProperty("enabled", true);
        action.addProperty("title", "unsubscribe".equals(type) ? "Cancel" : "compensate".equals(type) ? "Pay the debt" : "Subscribe");
        action.addProperty("description", "unsubscribe".equals(type) ? "Cancel the subscription" : "compensate".equals(type)
                ? String.format(Locale.ROOT, "The balance is %.2f UAH; pay the debt first", u.balance)
                : "subscribe".equals(type) ? "Pay from the balance" : "Pay by card or e-wallet");
        action.addProperty("message", "unsubscribe".equals(type) ? "Cancel the subscription to " + b.get("title").getAsString() + "?"
                : "compensate".equals(type) ? "Pay the debt?" : "Subscribe to " + b.get("title").getAsString() + "?");
        o.add("action", action);
        return o;
    }

    /** A plan's channels grouped by category (plans.ChannelGroup), as full channels. */
    private JsonArray channelGroups(Req r, User u, JsonObject plan) {
        Map<String, JsonArray> groups = new java.util.LinkedHashMap<>();
        List<Integer> order = new ArrayList<>(st.channels.keySet());
        for (JsonElement e : plan.getAsJsonArray("channels")) {
            JsonObject c = st.channels.get(e.getAsInt());
            int categoryId = c.getAsJsonArray("categories").get(0).getAsInt();
            String name = "";
            for (JsonElement cat : st.seed.getAsJsonArray("categories")) {
                if (cat.getAsJsonObject().get("id").getAsInt() == categoryId) name = cat.getAsJsonObject().get("name").getAsString();
            }
            groups.computeIfAbsent(name, k -> new JsonArray()).add(channel(r, u, c, order.indexOf(e.getAsInt()) + 1));
        }
        JsonArray out = new JsonArray();
        groups.forEach((name, channels) -> {
            JsonObject g = new JsonObject();
            g.addProperty("name", name);
            g.add("channels", channels);
            out.add(g);
        });
        return out;
    }

    private List<JsonObject> unread(User u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : st.seed.getAsJsonArray("notifications")) {
            if (!u.notifications.contains(e.getAsJsonObject())) out.add(e.getAsJsonObject());
        }
        return out;
    }

    // ---- VOD

    private static JsonObject vod(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.add("data", data);
        return o;
    }

    private JsonObject collection(Req r, User u, JsonObject c, int offset, int limit, Req filters) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.get("id").getAsInt());
        o.addProperty("slug", c.get("slug").getAsString());
        o.addProperty("title", c.get("title").getAsString());
        o.addProperty("type", c.get("type").getAsString());
        o.addProperty("ttl", 3600);
        if ("collection".equals(c.get("type").getAsString())) {
            JsonArray children = new JsonArray();
            for (JsonElement e : c.getAsJsonArray("collections")) {
                JsonObject child = st.collections.get(e.getAsInt());
                JsonObject co = new JsonObject();
                co.addProperty("id", child.get("id").getAsInt());
                co.addProperty("title", child.get("title").getAsString());
                co.addProperty("slug", child.get("slug").getAsString());
                co.addProperty("backdrop", r.base() + "images/collection/" + child.get("id").getAsInt() + ".png");
                co.addProperty("type", child.get("type").getAsString());
                co.addProperty("count", String.valueOf(child.has("videos") ? child.getAsJsonArray("videos").size() : 0));
                co.addProperty("ttl", 3600);
                children.add(co);
            }
            o.add("collections", children);
            o.add("video", JsonNull.INSTANCE);
        } else {
            List<JsonObject> list = new ArrayList<>();
            if (c.has("category")) for (JsonObject v : st.videos.values()) {
                if (ids(v, "categories").contains(c.get("category").getAsInt())) list.add(v);
            }
            else for (JsonElement e : c.getAsJsonArray("videos")) list.add(st.videos.get(e.getAsLong()));
            o.add("video", page(r, u, filters == null ? list : filter(list, filters), offset, limit));
            o.add("collections", JsonNull.INSTANCE);
        }
        return o;
    }

    /** Applies the catalogue filters of getCollection / getCategory. */
    private List<JsonObject> filter(List<JsonObject> in, Req r) {
        List<JsonObject> out = new ArrayList<>();
        List<String> genres = r.qAll("genre");
        List<String> countries = r.qAll("country");
        List<String> years = r.qAll("year");
        List<String> audio = r.qAll("audio");
        List<String> subtitle = r.qAll("subtitle");
        String typhlo = r.q("typhlo");
        String sign = r.q("sign");
        for (JsonObject v : in) {
            if (!genres.isEmpty() && !anyIn(ids(v, "genres"), genres)) continue;
            if (!countries.isEmpty() && !anyIn(ids(v, "countries"), countries)) continue;
            if (!years.isEmpty() && !years.contains(v.get("year").getAsString())) continue;
            if (!audio.isEmpty() && !anyIn(strings(v, "audios"), audio)) continue;
            if (!subtitle.isEmpty() && !anyIn(strings(v, "subtitles"), subtitle)) continue;
            if (typhlo != null && !typhlo.isEmpty() && (v.get("typhlo").getAsInt() == 1) != typhlo.equals("1")) continue;
            if (sign != null && !sign.isEmpty() && (v.get("sign").getAsInt() == 1) != sign.equals("1")) continue;
            out.add(v);
        }
        String sort = r.q("sort");
        if ("year".equals(sort)) out.sort(Comparator.comparing((JsonObject v) -> v.get("year").getAsString()).reversed());
        else if ("title".equals(sort)) out.sort(Comparator.comparing((JsonObject v) -> v.get("title").getAsString()));
        else if ("rating".equals(sort) || "imdb".equals(sort)) out.sort(Comparator.comparingDouble((JsonObject v) -> v.get("imdbRating").getAsDouble()).reversed());
        return out;
    }

    /** A collection's filter lists: the entries of the catalogue's lists (first category) that its own videos have. */
    private static JsonObject available(JsonObject all, List<JsonObject> videos) {
        JsonObject a = all.deepCopy();
        for (String[] l : new String[][] {{"genre", "genres"}, {"country", "countries"}, {"audio", "audios"}, {"subtitle", "subtitles"}}) {
            JsonArray kept = new JsonArray();
            for (JsonElement e : all.getAsJsonArray(l[0])) {
                if (videos.stream().anyMatch(v -> strings(v, l[1]).contains(e.getAsJsonObject().get("key").getAsString()))) kept.add(e);
            }
            a.add(l[0], kept);
        }
        JsonArray years = new JsonArray();
        videos.stream().map(v -> v.get("year").getAsInt()).distinct().sorted().forEach(years::add);
        a.add("year", years);
        if (videos.stream().noneMatch(v -> v.get("typhlo").getAsInt() == 1)) a.remove("typhlo");
        if (videos.stream().noneMatch(v -> v.get("sign").getAsInt() == 1)) a.remove("sign");
        return a;
    }

    private JsonObject page(Req r, User u, List<JsonObject> list, int offset, int limit) {
        List<JsonObject> shorts = new ArrayList<>();
        for (int i = Math.max(0, offset); i < Math.min(list.size(), offset + Math.max(0, limit)); i++) shorts.add(videoShort(r, u, list.get(i)));
        JsonObject o = rawPage(shorts, 0, shorts.size());
        o.addProperty("total", list.size());
        return o;
    }

    private static JsonObject rawPage(List<JsonObject> list, int offset, int limit) {
        JsonArray a = new JsonArray();
        for (int i = Math.max(0, offset); i < Math.min(list.size(), offset + limit); i++) a.add(list.get(i));
        JsonObject o = new JsonObject();
        o.addProperty("count", a.size());
        o.addProperty("total", list.size());
        o.add("list", a);
        return o;
    }

    private boolean videoAvailable(User u, JsonObject v) {
        if (v.get("free").getAsBoolean()) return true;
        return st.hasAnySubscription(u);
    }

    private JsonObject images(Req r, String kind, long id) {
        JsonObject img = new JsonObject();
        img.addProperty("small", r.base() + "images/" + kind + "/" + id + "-small.png");
        img.addProperty("fullscreen", r.base() + "images/" + kind + "/" + id + "-full.png");
        return img;
    }

    /** The fields of a video in lists (models.vod.Video). */
    private JsonObject videoShort(Req r, User u, JsonObject v) {
        long id = v.get("id").getAsLong();
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("title", v.get("title").getAsString());
        o.addProperty("type", "vod");
        o.addProperty("adult", v.get("adult").getAsBoolean());
        o.addProperty("age", v.get("age").getAsInt() + "+");
        for (String k : new String[]{"year", "country", "genre", "categories", "genres", "countries", "original", "quality", "serial", "audios"}) {
            o.add(k, v.get(k));
        }
        o.addProperty("duration", v.get("duration").getAsInt());
        o.addProperty("imdb_rating", v.get("imdbRating").getAsString());
        o.addProperty("kinopoisk_rating", v.get("kinopoiskRating").getAsString());
        o.addProperty("vod", v.get("free").getAsBoolean() ? "avod" : "svod");
        o.add("purchase", JsonNull.INSTANCE);
        o.addProperty("available", videoAvailable(u, v));
        o.addProperty("show_badge", !v.get("free").getAsBoolean());
        o.addProperty("delivery", v.get("free").getAsBoolean() ? "Free" : "Subscription");
        o.addProperty("source", "catalog");
        o.addProperty("t_id", id);
        o.add("image", images(r, "video", id));
        o.addProperty("image_url", r.base() + "images/video/" + id + "-small.png");
        o.addProperty("poster", r.base() + "images/video/" + id + "-poster.png");
        o.addProperty("trailer", v.has("trailer"));
        personal(o, u, id);
        return o;
    }

    /** The account's own view of a video: position, favourite, votes. */
    private void personal(JsonObject o, User u, long id) {
        synchronized (st) {
            Hist h = u == null ? null : u.history.get(id);
            o.addProperty("watched", h == null ? 0 : (int) h.position);
            o.addProperty("should_continue", h != null && !h.watched && h.position > 0);
            boolean fav = false;
            if (u != null) for (LinkedHashSet<Long> set : u.vodFavorites.values()) fav |= set.contains(id);
            o.addProperty("is_favorite", fav);
            if (fav) o.addProperty("favorite_id", id);
            else o.add("favorite_id", JsonNull.INSTANCE);
            Integer vote = u == null ? null : u.ratings.get(id);
            o.addProperty("vote", vote == null ? 0 : vote);
            long likes = 0;
            long dislikes = 0;
            for (User other : st.users.values()) {
                Integer x = other.ratings.get(id);
                if (x != null && x > 0) likes++;
                if (x != null && x < 0) dislikes++;
            }
            o.addProperty("like", likes);
            o.addProperty("dislike", dislikes);
        }
    }

    /** The detail of a video: all fields, people, seasons, where to continue, recommendations. */
    private JsonObject videoFull(Req r, User u, JsonObject v) {
        long id = v.get("id").getAsLong();
        JsonObject o = videoShort(r, u, v);
        o.add("story", v.get("story"));
        o.add("channel", JsonNull.INSTANCE);
        o.add("utc", JsonNull.INSTANCE);
        o.add("audio", v.getAsJsonArray("audios").size() > 0 ? v.getAsJsonArray("audios").get(0) : JsonNull.INSTANCE);
        o.add("subtitle", v.getAsJsonArray("subtitles").size() > 0 ? v.getAsJsonArray("subtitles").get(0) : JsonNull.INSTANCE);
        JsonArray people = new JsonArray();
        for (JsonElement e : v.getAsJsonArray("people")) {
            JsonObject ref = e.getAsJsonObject();
            JsonObject p = person(r, st.people.get(ref.get("id").getAsLong()));
            p.addProperty("type", ref.get("type").getAsString());
            people.add(p);
        }
        o.add("people", people);
        JsonArray shots = new JsonArray();
        for (int i = 1; i <= 3; i++) shots.add(r.base() + "images/screenshot/" + id + "-" + i + ".png");
        o.add("screenshots", shots);
        if (v.has("seasons")) {
            JsonArray seasons = new JsonArray();
            JsonObject cont = null;
            int contSeason = -1;
            int contEpisode = -1;
            long best = -1;
            int si = 0;
            for (JsonElement e : v.getAsJsonArray("seasons")) {
                JsonObject season = e.getAsJsonObject();
                JsonObject so = new JsonObject();
                so.addProperty("id", season.get("id").getAsLong());
                so.addProperty("title", season.get("title").getAsString());
                seasons.add(so);
                int ei = 0;
                for (JsonElement ep : season.getAsJsonArray("episodes")) {
                    synchronized (st) {
                        Hist h = u == null ? null : u.history.get(ep.getAsJsonObject().get("id").getAsLong());
                        if (h != null && h.updated > best) {
                            best = h.updated;
                            cont = episode(r, u, ep.getAsJsonObject(), season);
                            contSeason = si;
                            contEpisode = ei;
                        }
                    }
                    ei++;
                }
                si++;
            }
            o.add("seasons", seasons);
            o.add("continue_episode", cont == null ? JsonNull.INSTANCE : cont);
            o.add("watched_episode", cont == null ? JsonNull.INSTANCE : cont);
            if (cont != null) {
                o.addProperty("continue_season_idx", contSeason);
                o.addProperty("continue_episode_idx", contEpisode);
            }
        } else {
            o.add("seasons", JsonNull.INSTANCE);
        }
        JsonArray recs = new JsonArray();
        for (JsonObject other : st.videos.values()) {
            if (other != v && anyIn(ids(other, "genres"), strings(ids(v, "genres")))) recs.add(videoShort(r, u, other));
            if (recs.size() >= 10) break;
        }
        o.add("recommended", recs);
        return o;
    }

    /** models.vod.Episode. */
    private JsonObject episode(Req r, User u, JsonObject ep, JsonObject season) {
        long id = ep.get("id").getAsLong();
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("title", ep.get("title").getAsString());
        o.add("image", images(r, "episode", id));
        o.addProperty("season_id", season.get("id").getAsLong());
        o.addProperty("season_title", season.get("title").getAsString());
        synchronized (st) {
            Hist h = u == null ? null : u.history.get(id);
            o.addProperty("should_continue", h != null && !h.watched && h.position > 0);
            o.addProperty("watched", h == null ? 0 : (int) h.position);
        }
        return o;
    }

    /** An episode asked for as a video: the series' fields with the episode's id, title and length. */
    private JsonObject episodeVideo(Req r, User u, JsonObject ep) {
        JsonObject series = st.videos.get(ep.get("series_id").getAsLong());
        JsonObject o = videoFull(r, u, series);
        long id = ep.get("id").getAsLong();
        o.addProperty("id", id);
        o.addProperty("title", series.get("title").getAsString() + ". " + ep.get("title").getAsString());
        o.addProperty("duration", ep.get("duration").getAsInt());
        personal(o, u, id);
        return o;
    }

    /** A past TV programme as a video of type catchup. */
    private JsonObject catchupVideo(Req r, User u, JsonObject p) {
        long id = p.get("id").getAsLong();
        long start = p.get("startUtc").getAsLong();
        long stop = p.get("stopUtc").getAsLong();
        JsonObject channel = st.channels.get(p.get("channelId").getAsInt());
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("title", p.get("title").getAsString());
        o.addProperty("type", "catchup");
        o.addProperty("adult", channel.get("adult").getAsBoolean());
        o.addProperty("age", channel.get("adult").getAsBoolean() ? "18+" : "0+");
        o.add("quality", channel.get("quality")); // the recording's quality is its channel's
        o.addProperty("year", String.valueOf(java.time.Instant.ofEpochSecond(start).atZone(java.time.ZoneOffset.UTC).getYear()));
        o.addProperty("country", "");
        o.add("categories", new JsonArray());
        o.add("genres", new JsonArray());
        o.add("countries", new JsonArray());
        o.add("story", p.get("description"));
        o.addProperty("channel", p.get("channelId").getAsInt());
        o.addProperty("utc", start);
        o.addProperty("duration", stop - start);
        o.addProperty("t_id", id);
        o.addProperty("serial", false);
        o.addProperty("source", "catchup");
        o.addProperty("imdb_rating", "");
        o.addProperty("kinopoisk_rating", "");
        o.add("image", images(r, "program", id));
        o.addProperty("image_url", r.base() + "images/program/" + id + "-small.png");
        o.addProperty("poster", r.base() + "images/program/" + id + "-poster.png");
        o.addProperty("available", !"none".equals(st.availability(u, channel)));
        o.addProperty("trailer", false);
        return o;
    }

    private JsonObject historyVideo(Req r, User u, Hist h) {
        JsonObject v = st.videos.get(h.id);
        if (v != null) return videoShort(r, u, v);
        JsonObject ep = st.episodes.get(h.id);
        if (ep != null) {
            JsonObject series = st.videos.get(ep.get("series_id").getAsLong());
            JsonObject o = videoShort(r, u, series);
            o.addProperty("id", h.id);
            o.addProperty("title", series.get("title").getAsString() + ". " + ep.get("title").getAsString());
            o.addProperty("duration", ep.get("duration").getAsInt());
            personal(o, u, h.id);
            return o;
        }
        JsonObject p = st.programs.get(h.id);
        if (p == null) return null;
        JsonObject o = catchupVideo(r, u, p);
        personal(o, u, h.id);
        return o;
    }

    /** models.vod.People (without its videos). */
    private JsonObject person(Req r, JsonObject p) {
        long id = p.get("id").getAsLong();
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", p.get("name").getAsString());
        o.add("photo", images(r, "person", id));
        o.add("type", p.get("type"));
        o.add("original", p.get("original"));
        o.add("story", p.get("story"));
        return o;
    }

    /** A module's digest as a list of full videos. */
    private JsonArray digestVideos(Req r, User u, JsonObject dg) {
        JsonArray list = new JsonArray();
        for (JsonElement e : dg.getAsJsonArray("videos")) list.add(videoFull(r, u, st.videos.get(e.getAsLong())));
        return list;
    }

    private JsonObject stream(Req r, long id, String kind, int duration, String audio) {
        String key = kind + "/" + id;
        String q = "?length=" + duration + "&" + sign(key);
        String url = r.base() + "hls/" + key + "/index.m3u8" + q;
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("stream", url);
        o.addProperty("duration", duration);
        o.addProperty("preview", r.base() + "hls/" + key + "/thumbnails.vtt?length=" + duration);
        JsonArray bitrates = new JsonArray();
        for (int b : new int[]{800, 2500}) {
            JsonObject br = new JsonObject();
            br.addProperty("bitrate", b);
            br.addProperty("stream", url + "&bitrate=" + b);
            bitrates.add(br);
        }
        o.add("bitrates", bitrates);
        JsonArray audios = new JsonArray();
        JsonObject owner = st.videos.containsKey(id) ? st.videos.get(id)
                : st.episodes.containsKey(id) ? st.videos.get(st.episodes.get(id).get("series_id").getAsLong()) : null;
        if (owner != null) for (JsonElement e : owner.getAsJsonArray("audios")) {
            String lang = e.getAsString();
            JsonObject a = new JsonObject();
            a.addProperty("lang_code", lang);
            a.addProperty("name_original", lang);
            a.addProperty("name_display", lang.toUpperCase(Locale.ROOT));
            a.addProperty("require_subtitles", false);
            a.addProperty("is_active", audio == null || audio.isEmpty() ? audios.size() == 0 : lang.equals(audio));
            audios.add(a);
        }
        o.add("audios", audios);
        JsonArray subs = new JsonArray();
        if (owner != null) for (JsonElement e : owner.getAsJsonArray("subtitles")) {
            JsonObject sub = new JsonObject();
            sub.addProperty("src", r.base() + "hls/" + key + "/subtitles.srt?lang=" + e.getAsString());
            sub.addProperty("lang_code", e.getAsString());
            sub.addProperty("name_display", e.getAsString().toUpperCase(Locale.ROOT));
            subs.add(sub);
        }
        o.add("subtitles", subs);
        o.addProperty("method", "hls");
        return o;
    }

    // ================================================================ small helpers

    private int knownChannel(int id) {
        if (!st.channels.containsKey(id)) throw new Halt(404, "No such channel");
        return id;
    }

    private String gateway(String id) {
        for (JsonElement e : st.seed.getAsJsonArray("gateways")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return id;
        }
        throw new Halt(404, "Unknown payment gateway " + id);
    }

    private double discounted(User u, double amount) {
        synchronized (st) {
            return Math.round(amount * (100 - (u == null ? 0 : u.promoDiscount)) ) / 100.0;
        }
    }

    private String checkNewPassword(Req r) {
        String password = r.required("password");
        String confirmation = r.field("password_confirmation");
        if (password.length() < 6) throw new Halt(422, "The password must have at least 6 characters");
        if (confirmation != null && !confirmation.equals(password)) throw new Halt(422, "The passwords do not match");
        return password;
    }

    private static String phone(String phone) {
        String digits = State.normalizePhone(phone);
        if (digits.length() < 9 || digits.length() > 15) throw new Halt(422, "The phone number is not valid");
        return "+" + digits;
    }

    /**
     * The identity in a Firebase ID token of the Firebase Auth stand-in (stubs/java): "firebase:" +
     * the Google ID token (a JWT: sub, email, name are read from it; otherwise the token itself is
     * the user id) or "firebase:facebook:" + the Facebook access token. Anything else is refused.
     */
    private String[] firebaseIdentity(String code) {
        if (!code.startsWith("firebase:") || code.length() <= "firebase:".length()) {
            throw new Halt(UNAUTHORIZED, "The sign-in token is not valid");
        }
        String inner = code.substring("firebase:".length());
        if (inner.startsWith("facebook:")) return new String[]{inner, null, null};
        String[] parts = inner.split("\\.");
        if (parts.length == 3) {
            try {
                JsonObject p = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
                if (p.has("sub")) return new String[]{"google:" + State.str(p, "sub"), State.str(p, "email"), State.str(p, "name")};
            } catch (RuntimeException ignored) {
                // not a JWT after all
            }
        }
        return new String[]{"google:" + inner, null, null};
    }

    private String[] verifiedIdentity(Req r) {
        String v = r.required("verified");
        synchronized (st) {
            String[] who = verified.get(v);
            if (who == null || who[0] == null) throw new Halt(UNAUTHORIZED, "The sign-in could not be verified; try again");
            return who;
        }
    }

    private static String ago(long epoch) {
        long d = Math.max(0, State.now() - epoch);
        if (d < 60) return "just now";
        if (d < 3600) return d / 60 + " min ago";
        if (d < 86400) return d / 3600 + " h ago";
        return d / 86400 + " d ago";
    }

    private static String orDefault(String s, String d) {
        return s == null || s.isEmpty() ? d : s;
    }

    private static boolean matches(JsonObject o, String q, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsString().toLowerCase(Locale.ROOT).contains(q);
    }

    private static List<Integer> intList(JsonObject o, String key) {
        List<Integer> out = new ArrayList<>();
        JsonElement e = o.get(key);
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsInt());
        return out;
    }

    private static List<Integer> ids(JsonObject o, String key) {
        return intList(o, key);
    }

    private static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        JsonElement e = o.get(key);
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsString());
        return out;
    }

    private static List<String> strings(List<Integer> ints) {
        List<String> out = new ArrayList<>();
        for (int i : ints) out.add(String.valueOf(i));
        return out;
    }

    private static boolean anyIn(List<?> have, List<String> wanted) {
        for (Object h : have) if (wanted.contains(String.valueOf(h))) return true;
        return false;
    }

    private static JsonArray ints(java.util.Collection<Integer> c) {
        JsonArray a = new JsonArray();
        for (int i : c) a.add(i);
        return a;
    }
}
