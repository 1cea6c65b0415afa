/*
 * Retrofit callback that ignores both the response and the failure, so the request's result is
 * dropped.
 */
package vod.provider;

import androidx.annotation.NonNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class EmptyChannelCallback implements Callback<Void> {
    @Override
    public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
    }

    @Override
    public void onFailure(@NonNull Call<Void> call, @NonNull Throwable throwable) {
    }
}
