/*
 * Stand-in for Retrofit's Response under the name the first commit uses: Retrofit's Response is a
 * final class, so this holds one.
 */
package http;

import retrofit2.Response;

public final class HttpResponse<T> {
    public final Response<T> response;

    public HttpResponse(Response<T> response) {
        this.response = response;
    }
}
