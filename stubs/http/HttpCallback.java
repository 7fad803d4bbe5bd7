/*
 * Stand-in for Retrofit's Callback under the name the first commit uses: Retrofit's Callback,
 * which also takes the response in its HttpResponse holder.
 */
package http;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public interface HttpCallback<T> extends Callback<T> {
    default void onResponse(Call<T> call, HttpResponse<T> response) {
        onResponse(call, response.response);
    }

    static <T> HttpCallback<T> of(Callback<T> callback) {
        if (callback instanceof HttpCallback) {
            return (HttpCallback<T>) callback;
        }
        return new HttpCallback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                callback.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                callback.onFailure(call, t);
            }
        };
    }
}
