package cas;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import api.ApiErrors;
import logging.Logger;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import ua.lormelor.common.ads.AdsDisplay;
import ua.lormelor.common.models.APIError;
import ua.lormelor.common.models.CasError;
import ua.lormelor.common.models.CasResponse;
import ua.lormelor.common.network.RequestInterceptor;

/**
 * Asks the backend for the playable URL of a stream: a GET of the stream URL (a channel's stream
 * url, a program's url or timeshift url, a catch-up url) through an OkHttp client with
 * RequestInterceptor, so the device headers and the JWT go along. The answer is a CasResponse
 * holding the HLS playback URL, or a CAS error. A response with "c" asks for the request to be
 * repeated for the same stream every cas.time seconds; the repeats run until cancel() and report
 * only errors. Callbacks arrive on the main thread and never after cancel().
 */
public class CasStreamRequest {

    /**
     * Both shapes of the callback. The live player (start) uses onCasError / onRottedData /
     * onReady / onFailure; the VOD player (request) overrides onError / onMessage / onSuccess /
     * onNoConnection, which the first four forward to.
     */
    public interface Listener {
        default void onCasError(CasError error) {
            onError(error);
        }

        default void onRottedData(String message) {
            onMessage(message);
        }

        default void onReady(CasResponse response) {
            if (response.getMessage() != null) {
                onMessage(response.getMessage());
            }
            onSuccess(response);
        }

        default void onFailure() {
            onNoConnection();
        }

        default void onError(CasError error) {
        }

        default void onMessage(String message) {
        }

        default void onSuccess(CasResponse response) {
        }

        default void onNoConnection() {
        }
    }

    private static final String ROTTEN_HEADER = "x-device-rotten-at";

    private static OkHttpClient httpClient;

    private final String url;
    private final AdsDisplay adsDisplay;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    private Listener listener;
    private Call call;
    private boolean cancelled = false;
    private boolean ready = false;

    /**
     * adsDisplay may be null; then an ad asked for by the answer is skipped.
     */
    public CasStreamRequest(String url, AdsDisplay adsDisplay) {
        this.url = url;
        this.adsDisplay = adsDisplay;
    }

    private static synchronized OkHttpClient getClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .addInterceptor(new RequestInterceptor())
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return httpClient;
    }

    public void start(Listener listener) {
        this.listener = listener;
        cancelled = false;
        ready = false;
        send(url);
    }

    public void request(Listener listener) {
        start(listener);
    }

    public void cancel() {
        cancelled = true;
        handler.removeCallbacksAndMessages(null);
        if (call != null) {
            call.cancel();
            call = null;
        }
    }

    private void send(String requestUrl) {
        if (requestUrl == null) {
            Logger.error("CasStreamRequest: no url");
            deliver(() -> listener.onCasError(new CasError(CasError.ErrorType.FAILED, null, null)));
            return;
        }
        Request request;
        try {
            request = new Request.Builder().url(requestUrl).get().build();
        } catch (IllegalArgumentException e) {
            Logger.error("CasStreamRequest: bad url %s", requestUrl);
            deliver(() -> listener.onCasError(new CasError(CasError.ErrorType.FAILED, null, null)));
            return;
        }
        Logger.debug("CasStreamRequest %s", requestUrl);
        call = getClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                Logger.debug("CasStreamRequest failure %s", e.getMessage());
                deliver(() -> listener.onFailure());
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    handleResponse(response);
                } catch (Exception e) {
                    Logger.logException(e);
                    deliver(() -> listener.onFailure());
                } finally {
                    response.close();
                }
            }
        });
    }

    private void handleResponse(Response response) throws IOException {
        String rotten = response.header(ROTTEN_HEADER);
        if (rotten != null && !rotten.isEmpty()) {
            deliver(() -> listener.onRottedData(rotten));
            return;
        }
        ResponseBody body = response.body();
        String text = body != null ? body.string() : "";
        int code = response.code();
        if (!response.isSuccessful()) {
            APIError apiError = null;
            try {
                apiError = gson.fromJson(text, APIError.class);
            } catch (RuntimeException ignored) {
            }
            String message = apiError != null ? apiError.getMessage() : null;
            CasError.ErrorType type;
            if (ApiErrors.isTokenExpired(code)) {
                type = CasError.ErrorType.TOKEN_EXPIRED;
            } else if (ApiErrors.isDeviceLimitReached(code) || code == CasError.ErrorType.DEVICE_LIMIT.getValue()) {
                type = CasError.ErrorType.DEVICE_LIMIT;
            } else {
                type = CasError.ErrorType.FAILED;
            }
            CasError error = new CasError(type, message, null);
            deliver(() -> listener.onCasError(error));
            return;
        }
        CasResponse casResponse = gson.fromJson(text, CasResponse.class);
        if (casResponse == null) {
            deliver(() -> listener.onCasError(new CasError(CasError.ErrorType.FAILED, null, null)));
            return;
        }
        CasError error = casResponse.getError();
        if (error != null) {
            if (error.getCasPlans() == null) {
                error.setCasPlans(casResponse.getCasPlans());
            }
            deliver(() -> listener.onCasError(error));
            return;
        }
        if (casResponse.getCas() != null && casResponse.getCas().getTime() > 0) {
            String repeatUrl = casResponse.getCas().getUrl() != null ? casResponse.getCas().getUrl() : url;
            long delayMs = casResponse.getCas().getTime() * 1000L;
            handler.postDelayed(() -> {
                if (!cancelled) {
                    send(repeatUrl);
                }
            }, delayMs);
        }
        // Only the first answer starts playback; repeats only report errors.
        if (ready) {
            return;
        }
        deliver(() -> {
            ready = true;
            if (casResponse.getAd() != null && adsDisplay != null) {
                adsDisplay.displayAd(casResponse.getAd(), ad -> {
                    if (!cancelled) {
                        listener.onReady(casResponse);
                    }
                });
            } else {
                listener.onReady(casResponse);
            }
        });
    }

    private void deliver(Runnable runnable) {
        handler.post(() -> {
            if (!cancelled && listener != null) {
                runnable.run();
            }
        });
    }
}
