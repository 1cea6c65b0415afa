/*
 * Stand-in for the service's backend, for local runs and tests only (see stubs/backend/README.md).
 * It serves, on one loopback base URL, the endpoints the app's callers use (api.ApiClient,
 * ua.lormelor.common.network.ProstoApi and VodApi), the ISP playlist, the CAS stream requests,
 * small HLS streams and a payment page that can only be cancelled. State lives in memory
 * (State), seeded from seed.json beside this file; tokens are made by Tokens.
 *
 * Start: java -cp <classes>:<gson.jar>:stubs/backend backend.BackendServer [port]   (default 8080)
 * Tests: BackendServer s = BackendServer.start(0); s.port(); s.baseUrl(); s.stop();
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {

    /** Header names the app sends (api.ApiHeaders / RequestInterceptor). */
    static final String AUTH_HEADER = "Authorization";
    static final String DEVICE_HEADER = "X-Device-Id";

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    final State state;
    final Tokens tokens;
    private final List<Route> routes = new ArrayList<>();

    private BackendServer(int port, long accessTtlSeconds) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(8);
        tokens = new Tokens(accessTtlSeconds, 30L * 24 * 3600);
        state = new State();
        Routes.register(this);
        http.createContext("/", this::dispatch);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with access tokens living 15 minutes. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port, 15 * 60);
    }

    /** Same, with access tokens that expire after the given number of seconds. */
    public static BackendServer start(int port, long accessTokenTtlSeconds) throws IOException {
        return new BackendServer(port, accessTokenTtlSeconds);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The one base URL every endpoint is relative to, ending in '/'. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Messages the service would have sent (SMS codes, e-mailed links), oldest first: "to: text". */
    public List<String> outbox() {
        synchronized (state) {
            return new ArrayList<>(state.outbox);
        }
    }

    /** Support requests received (POST support): "email: request JSON", the signed-out ones first as "contact: request JSON". */
    public List<String> supportRequests() {
        synchronized (state) {
            List<String> out = new ArrayList<>();
            for (com.google.gson.JsonObject r : state.supportRequests) out.add(r.get("contacts").getAsString() + ": " + r);
            for (State.User u : state.users.values()) {
                for (com.google.gson.JsonObject r : u.supportRequests) out.add(u.email + ": " + r);
            }
            return out;
        }
    }

    /** The SMS code waiting for this phone number, or null. */
    public String smsCode(String phone) {
        synchronized (state) {
            return state.phoneCodes.get(State.normalizePhone(phone));
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        long ttl = args.length > 1 ? Long.parseLong(args[1]) : 15 * 60;
        BackendServer server = start(port, ttl);
        System.out.println("Backend stand-in listening on " + server.baseUrl());
    }

    // ---------------------------------------------------------------- routing

    interface Handler {
        void handle(Req req) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    /** Path templates use {name} for one segment, e.g. "cards/{gateway}/{card_id}". */
    void on(String method, String template, Handler handler) {
        String regex = template.replaceAll("\\{[a-zA-Z_]+\\}", "([^/]+)");
        routes.add(new Route(method, Pattern.compile("/" + regex + "/?"), handler));
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            boolean pathMatched = false;
            for (Route route : routes) {
                Matcher m = route.pattern.matcher(path);
                if (!m.matches()) continue;
                pathMatched = true;
                if (!route.method.equals(ex.getRequestMethod())) continue;
                List<String> params = new ArrayList<>();
                for (int i = 1; i <= m.groupCount(); i++) params.add(decode(m.group(i)));
                Req req = new Req(this, ex, params);
                try {
                    route.handler.handle(req);
                } catch (Halt h) {
                    req.send(h.status, h.body);
                } catch (IllegalArgumentException | IllegalStateException | UnsupportedOperationException
                         | com.google.gson.JsonParseException e) {
                    req.send(400, error(400, "Bad request: " + e.getMessage()));
                }
                if (!req.sent) req.send(200, null);
                return;
            }
            Req req = new Req(this, ex, List.of());
            if (pathMatched) req.send(405, error(405, "Method not allowed"));
            else req.send(404, error(404, "Not found: " + path));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                byte[] b = GSON.toJson(error(500, String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(500, b.length);
                ex.getResponseBody().write(b);
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    /** The error body: models.APIError (message, status_code) and VOD's State (message, code). */
    static JsonObject error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        o.addProperty("status_code", status);
        o.addProperty("code", status);
        return o;
    }

    /** Thrown by handlers to answer with a status and body at once. */
    static final class Halt extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final JsonElement body;

        Halt(int status, JsonElement body) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
        }

        Halt(int status, String message) {
            this(status, error(status, message));
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- one request

    static final class Req {
        final BackendServer server;
        final HttpExchange ex;
        final List<String> path;
        final Map<String, List<String>> query = new LinkedHashMap<>();
        private byte[] body;
        private Map<String, String> form;
        boolean sent;

        Req(BackendServer server, HttpExchange ex, List<String> path) {
            this.server = server;
            this.ex = ex;
            this.path = path;
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) parsePairs(raw, query);
        }

        String method() {
            return ex.getRequestMethod();
        }

        String path(int i) {
            return path.get(i);
        }

        int pathInt(int i) {
            return Integer.parseInt(path.get(i));
        }

        String q(String name) {
            List<String> v = query.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        List<String> qAll(String name) {
            List<String> out = new ArrayList<>();
            List<String> v = query.get(name);
            if (v != null) for (String s : v) for (String p : s.split(",")) if (!p.isEmpty()) out.add(p);
            return out;
        }

        int qInt(String name, int dflt) {
            String v = q(name);
            return v == null || v.isEmpty() ? dflt : Integer.parseInt(v);
        }

        long qLong(String name) {
            String v = q(name);
            if (v == null) throw new Halt(400, "Missing query parameter " + name);
            return Long.parseLong(v);
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        String device() {
            String d = header(DEVICE_HEADER);
            return d == null || d.isEmpty() ? "unknown-device" : d;
        }

        /** The host:port the client used, so the URLs handed out point back at this server. */
        String base() {
            String host = header("Host");
            if (host == null || host.isEmpty()) return server.baseUrl();
            return "http://" + host + "/";
        }

        byte[] bodyBytes() {
            if (body == null) {
                try (InputStream in = ex.getRequestBody()) {
                    body = in.readAllBytes();
                } catch (IOException e) {
                    body = new byte[0];
                }
            }
            return body;
        }

        String bodyText() {
            return new String(bodyBytes(), StandardCharsets.UTF_8);
        }

        /** The JSON body as an object; an empty body gives an empty object. */
        JsonObject json() {
            String text = bodyText().trim();
            if (text.isEmpty()) return new JsonObject();
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
                JsonElement inner = JsonParser.parseString(e.getAsString());
                if (inner.isJsonObject()) return inner.getAsJsonObject();
            }
            if (!e.isJsonObject()) throw new Halt(400, "A JSON object was expected");
            return e.getAsJsonObject();
        }

        /** A field from a JSON body or, for form posts, from the form; null if absent. */
        String field(String name) {
            String type = header("Content-Type");
            String text = bodyText().trim();
            boolean json = text.startsWith("{") || text.startsWith("\"");
            if (!json && type != null && type.startsWith("application/x-www-form-urlencoded")) {
                if (form == null) {
                    Map<String, List<String>> m = new LinkedHashMap<>();
                    parsePairs(bodyText(), m);
                    form = new LinkedHashMap<>();
                    m.forEach((k, v) -> form.put(k, v.get(0)));
                }
                return form.get(name);
            }
            JsonObject o = json();
            JsonElement v = o.get(name);
            return v == null || v.isJsonNull() ? null : (v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }

        String required(String name) {
            String v = field(name);
            if (v == null || v.trim().isEmpty()) throw new Halt(422, "The field " + name + " is required");
            return v.trim();
        }

        void send(int status, JsonElement json) {
            if (json == null) {
                sendBytes(status, null, null);
            } else {
                sendBytes(status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
            }
        }

        void ok(JsonElement json) {
            send(200, json);
        }

        void sendText(int status, String contentType, String text) {
            sendBytes(status, contentType, text.getBytes(StandardCharsets.UTF_8));
        }

        void sendBytes(int status, String contentType, byte[] bytes) {
            if (sent) return;
            sent = true;
            try {
                if (contentType != null) ex.getResponseHeaders().set("Content-Type", contentType);
                boolean noBody = bytes == null || status == 204 || "HEAD".equals(method());
                ex.sendResponseHeaders(status, noBody ? -1 : bytes.length);
                if (!noBody) {
                    OutputStream out = ex.getResponseBody();
                    out.write(bytes);
                }
            } catch (IOException ignored) {
            }
        }

        private static void parsePairs(String raw, Map<String, List<String>> into) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = decode(eq < 0 ? pair : pair.substring(0, eq));
                String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
                into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }
    }
}
