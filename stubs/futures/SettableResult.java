/*
 * Stand-in for WorkManager's SettableFuture: a BaseFuture completed from outside.
 */
package futures;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Unlike WorkManager's SettableFuture, setException stays protected here, not public.
 */
public final class SettableResult<V> extends BaseFuture<V> {
    public static <V> SettableResult<V> create() {
        return new SettableResult<>();
    }

    @Override
    public boolean set(V result) {
        return super.set(result);
    }

    @Override
    public boolean setFuture(ListenableFuture<? extends V> future) {
        return super.setFuture(future);
    }
}
