/*
 * Stand-in for Guava's ListenableFuture: a Future that runs listeners on their executors once it
 * completes.
 */
package concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public interface ListeningFuture<V> extends Future<V> {
    void addListener(Runnable listener, Executor executor);
}
