/*
 * Stand-in for Retrofit's DefaultCallAdapterFactory: adapts each Call<T> to an executor call,
 * whose callbacks run on the callback executor.
 */
package http;

import invalidation.ActionRunnable;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import okhttp3.Request;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public final class CallAdapterFactory extends CallAdapter.Factory {
    private final Executor callbackExecutor;

    public CallAdapterFactory(Executor callbackExecutor) {
        this.callbackExecutor = callbackExecutor;
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Retrofit's default factory throws IllegalArgumentException for an unparameterized Call;
        // this stub returns null instead.
        if (getRawType(returnType) != Call.class || !(returnType instanceof ParameterizedType)) {
            return null;
        }
        Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
        return new CallAdapter<Object, Call<Object>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public Call<Object> adapt(Call<Object> call) {
                // Always wraps; Retrofit's factory returns the call unwrapped when the method has
                // @SkipCallbackExecutor or no callback executor is set.
                return new ExecutorCall<>(callbackExecutor, call);
            }
        };
    }

    public static final class ExecutorCall<T> implements Call<T> {
        final Executor callbackExecutor;
        public final Call<T> delegate;

        ExecutorCall(Executor callbackExecutor, Call<T> delegate) {
            this.callbackExecutor = callbackExecutor;
            this.delegate = delegate;
        }

        @Override
        public void enqueue(Callback<T> callback) {
            // Retrofit's executor call rejects a null callback; no check is made here.
            delegate.enqueue(new ForwardingCallback<>(this, callback));
        }

        @Override
        public Response<T> execute() throws IOException {
            return delegate.execute();
        }

        @Override
        public boolean isExecuted() {
            return delegate.isExecuted();
        }

        @Override
        public void cancel() {
            delegate.cancel();
        }

        @Override
        public boolean isCanceled() {
            return delegate.isCanceled();
        }

        @Override
        public Call<T> clone() {
            return new ExecutorCall<>(callbackExecutor, delegate.clone());
        }

        @Override
        public Request request() {
            return delegate.request();
        }

        @Override
        public Timeout timeout() {
            return delegate.timeout();
        }

        /** Hands the delegate's outcome to the callback on the callback executor. */
        public static final class ForwardingCallback<T> implements Callback<T> {
            public final ExecutorCall<T> executorCall;
            final Callback<T> callback;

            ForwardingCallback(ExecutorCall<T> call, Callback<T> callback) {
                this.executorCall = call;
                this.callback = callback;
            }

            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                executorCall.callbackExecutor.execute(new ActionRunnable(this, callback, response, 3));
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                executorCall.callbackExecutor.execute(() -> callback.onFailure(executorCall, t));
            }
        }
    }
}
