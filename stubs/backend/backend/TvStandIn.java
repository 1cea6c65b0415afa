/*
 * Stand-in for the TV side of the remote sign-in (a TV app is another device, not rebuilt here).
 * It listens on loopback as a discovered TV would and keeps the token the phone sends it with
 * GET /jwt/{token} (see MainActivity's remote-auth dialog and api.RemoteAuth).
 * Tests: TvStandIn tv = TvStandIn.start(); tv.port(); tv.token(); tv.stop();
 */
package backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public final class TvStandIn {
    private final HttpServer server;
    private volatile String token;

    private TvStandIn(HttpServer server) {
        this.server = server;
    }

    public static TvStandIn start() throws IOException {
        TvStandIn tv = new TvStandIn(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0));
        tv.server.createContext("/jwt/", exchange -> {
            tv.token = exchange.getRequestURI().getPath().substring("/jwt/".length());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        tv.server.start();
        return tv;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The token received, or null before the phone has sent one. */
    public String token() {
        return token;
    }

    public void stop() {
        server.stop(0);
    }
}
