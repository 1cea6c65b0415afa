package ua.lormelor.common.network;

import android.content.Context;

import java.io.IOException;
import java.util.Map;

import api.ApiClient;
import api.ApiHeaders;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import vod.provider.UserSession;

/**
 * Puts the ApiHeaders values on every request and, when UserSession holds a JWT, the
 * "Authorization: Bearer" header. A request that already carries Authorization (the device-limit
 * token) keeps its own.
 */
public class RequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();

        for (Map.Entry<String, String> header : ApiHeaders.getHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }

        if (request.header("Authorization") == null) {
            Context context = ApiClient.getContext();
            String jwt = context != null ? UserSession.getJwt(context) : null;
            if (jwt != null) {
                builder.header("Authorization", "Bearer " + jwt);
            }
        }

        return chain.proceed(builder.build());
    }
}
