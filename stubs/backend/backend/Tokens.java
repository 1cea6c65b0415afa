/*
 * Stand-in for the service's backend, for local runs and tests only (see stubs/backend/README.md).
 * Tokens: self-made JWTs (header.payload.signature, base64url, HMAC-SHA256) signed with a key made
 * at start, so tokens of an earlier run are refused. The app keeps one token (UserProfile.jwt): it
 * expires after accessTtlSeconds (short, so that refreshing is exercised), and an expired token
 * can still be exchanged for a new one until refreshTtlSeconds after it was issued.
 */
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Tokens {

    /** What a valid token says. */
    static final class Claims {
        final int userId;
        final String device;
        final long issuedAt;
        final long expiresAt;

        Claims(int userId, String device, long issuedAt, long expiresAt) {
            this.userId = userId;
            this.device = device;
            this.issuedAt = issuedAt;
            this.expiresAt = expiresAt;
        }
    }

    /** Why a token was refused. */
    static final class TokenException extends Exception {
        private static final long serialVersionUID = 1L;
        final boolean expired;

        TokenException(String message, boolean expired) {
            super(message);
            this.expired = expired;
        }
    }

    private static final Base64.Encoder ENC = Base64.getUrlEncoder().withoutPadding();
    private static final Base64.Decoder DEC = Base64.getUrlDecoder();
    private static final String HEADER = ENC.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));

    private final byte[] key = new byte[32];
    final long accessTtlSeconds;
    final long refreshTtlSeconds;

    Tokens(long accessTtlSeconds, long refreshTtlSeconds) {
        new SecureRandom().nextBytes(key);
        this.accessTtlSeconds = accessTtlSeconds;
        this.refreshTtlSeconds = refreshTtlSeconds;
    }

    String issue(int userId, String device) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject payload = new JsonObject();
        payload.addProperty("sub", userId);
        payload.addProperty("dev", device);
        payload.addProperty("iat", now);
        payload.addProperty("exp", now + accessTtlSeconds);
        payload.addProperty("jti", Long.toHexString(new SecureRandom().nextLong()));
        String body = HEADER + "." + ENC.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8));
        return body + "." + ENC.encodeToString(sign(body));
    }

    /** A token that is signed by this run and not expired. */
    Claims verify(String token) throws TokenException {
        Claims c = parse(token);
        if (c.expiresAt <= System.currentTimeMillis() / 1000) throw new TokenException("Token has expired", true);
        return c;
    }

    /** A token signed by this run, expired or not, issued less than refreshTtlSeconds ago. */
    Claims verifyForRefresh(String token) throws TokenException {
        Claims c = parse(token);
        if (c.issuedAt + refreshTtlSeconds <= System.currentTimeMillis() / 1000) {
            throw new TokenException("Token can no longer be refreshed", false);
        }
        return c;
    }

    private Claims parse(String token) throws TokenException {
        if (token == null || token.isEmpty()) throw new TokenException("Token is missing", false);
        String[] parts = token.split("\\.");
        if (parts.length != 3) throw new TokenException("Token is malformed", false);
        byte[] signature;
        JsonObject payload;
        try {
            signature = DEC.decode(parts[2]);
            payload = JsonParser.parseString(new String(DEC.decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new TokenException("Token is malformed", false);
        }
        if (!MessageDigest.isEqual(signature, sign(parts[0] + "." + parts[1]))) {
            throw new TokenException("Token signature is invalid", false);
        }
        return new Claims(payload.get("sub").getAsInt(), payload.get("dev").getAsString(),
                payload.get("iat").getAsLong(), payload.get("exp").getAsLong());
    }

    /** A base64url HMAC of the text, for signed links. */
    String mac(String text) {
        return ENC.encodeToString(sign(text));
    }

    private byte[] sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
