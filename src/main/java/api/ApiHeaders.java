/*
 * Holds the request header values in static fields that the setters fill and getHeaders reads.
 * getHeaders builds a new ordered map on each call, so a setter called later shows up in the next
 * call's result. getMacAddress is a separate helper that produces MAC strings, for example for the
 * extra headers.
 */
package api;

import java.net.NetworkInterface;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values RequestInterceptor puts on every request. App.onCreate sets them once; a value never set
 * is not sent.
 */
public class ApiHeaders {
    /**
     * Null means the header is left out; there is no synchronization, so setters are expected to
     * run before requests start.
     */
    private static String appName;
    private static String appVersionCode;
    private static String appVersionName;
    private static String platform;
    private static String accept;
    private static String deviceId;
    private static String deviceType;
    private static String build;
    private static String screenResolution;
    private static String packageName;
    private static String language;
    private static String userAgent;
    /**
     * Kept by reference, so later changes to the caller's map show up in the next getHeaders call.
     */
    private static Map<String, String> extraHeaders;

    public static void setAppName(String value) { appName = value; }

    public static void setAppVersionCode(String value) { appVersionCode = value; }

    public static void setAppVersionName(String value) { appVersionName = value; }

    public static void setPlatform(String value) { platform = value; }

    public static void setAccept(String value) { accept = value; }

    public static void setDeviceId(String value) { deviceId = value; }

    public static void setDeviceType(String value) { deviceType = value; }

    public static void setBuild(String value) { build = value; }

    public static void setScreenResolution(String value) { screenResolution = value; }

    public static void setPackageName(String value) { packageName = value; }

    public static void setLanguage(String value) { language = value; }

    public static void setUserAgent(String value) { userAgent = value; }

    /** Sent as they are, after the fixed headers (e.g. Device-Mac-Eth, Device-Mac-Wlan). */
    public static void setExtraHeaders(Map<String, String> headers) { extraHeaders = headers; }

    /** Header name to value, only for the values that are set. */
    public static Map<String, String> getHeaders() {
        // LinkedHashMap keeps the insertion order, so the headers come out in exactly the order of
        // the put calls below.
        Map<String, String> headers = new LinkedHashMap<>();
        put(headers, "Accept", accept);
        put(headers, "User-Agent", userAgent);
        put(headers, "X-App-Name", appName);
        put(headers, "X-App-Version-Code", appVersionCode);
        put(headers, "X-App-Version-Name", appVersionName);
        put(headers, "X-App-Package", packageName);
        put(headers, "X-Platform", platform);
        put(headers, "X-Device-Id", deviceId);
        put(headers, "X-Device-Type", deviceType);
        put(headers, "X-Device-Build", build);
        put(headers, "X-Screen-Resolution", screenResolution);
        put(headers, "Accept-Language", language);
        // Extra entries also pass through put, so a null value is skipped. A key equal to a fixed
        // name such as "Accept" replaces that value but keeps its earlier position.
        if (extraHeaders != null) {
            for (Map.Entry<String, String> e : extraHeaders.entrySet()) {
                put(headers, e.getKey(), e.getValue());
            }
        }
        return headers;
    }

    private static void put(Map<String, String> headers, String name, String value) {
        if (value != null) headers.put(name, value);
    }

    /**
     * The hardware address of the named interface ("eth0", "wlan0") as lower-case hex pairs joined
     * by ":", or null when there is no such interface or it has no address.
     */
    public static String getMacAddress(String interfaceName) {
        // Any exception, such as a SocketException from the lookup, turns into null in the same
        // way as a missing interface.
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
            if (networkInterface == null) return null;
            byte[] address = networkInterface.getHardwareAddress();
            if (address == null || address.length == 0) return null;
            StringBuilder sb = new StringBuilder();
            for (byte b : address) {
                // A colon goes before every byte except the first, so six bytes give six pairs and
                // five colons.
                if (sb.length() > 0) sb.append(':');
                // Formatter prints a negative byte as its unsigned value, so (byte) -1 gives "ff"
                // and 0x0a gives "0a", always two digits.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
