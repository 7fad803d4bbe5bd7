/*
 * Stand-in for the futures library's AbstractFuture (behind WorkManager's SettableFuture): done
 * once, with a value, a failure or a cancellation; then its listeners run.
 */
package futures;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class BaseFuture<V> implements ListenableFuture<V> {
    private static final Object NULL = new Object();

    /** The value of a cancelled future. */
    public static final class Cancellation {
    }

    /** Null while pending, then the result (NULL for null), an ExecutionException or a Cancellation. */
    public volatile Object value;
    private final List<Runnable> listeners = new ArrayList<>();

    protected boolean set(V result) {
        return complete(result == null ? NULL : result);
    }

    protected boolean setException(Throwable cause) {
        return complete(new ExecutionException(cause));
    }

    /** Completes this future as the given one completes. */
    protected boolean setFuture(ListenableFuture<? extends V> future) {
        if (isDone()) {
            return false;
        }
        future.addListener(() -> {
            if (future.isCancelled()) {
                cancel(false);
                return;
            }
            try {
                set(future.get());
            } catch (ExecutionException e) {
                setException(e.getCause());
            } catch (Exception e) {
                setException(e);
            }
        }, Runnable::run);
        return true;
    }

    /** Runs once, after this future is done. */
    protected void afterDone() {
    }

    private boolean complete(Object result) {
        List<Runnable> done;
        synchronized (this) {
            if (value != null) {
                return false;
            }
            value = result;
            notifyAll();
            done = new ArrayList<>(listeners);
            listeners.clear();
        }
        afterDone();
        // Guava catches and logs a RuntimeException from a listener's executor; here it escapes
        // complete and skips the listeners after it.
        for (Runnable listener : done) {
            listener.run();
        }
        return true;
    }

    @Override
    public void addListener(Runnable listener, Executor executor) {
        Runnable task = () -> executor.execute(listener);
        synchronized (this) {
            if (value == null) {
                listeners.add(task);
                return;
            }
        }
        task.run();
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return complete(new Cancellation());
    }

    @Override
    public boolean isCancelled() {
        return value instanceof Cancellation;
    }

    @Override
    public boolean isDone() {
        return value != null;
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        synchronized (this) {
            while (value == null) {
                wait();
            }
        }
        return result();
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        long end = System.nanoTime() + unit.toNanos(timeout);
        synchronized (this) {
            while (value == null) {
                long left = end - System.nanoTime();
                if (left <= 0) {
                    throw new TimeoutException();
                }
                TimeUnit.NANOSECONDS.timedWait(this, left);
            }
        }
        return result();
    }

    @SuppressWarnings("unchecked")
    private V result() throws ExecutionException {
        Object result = value;
        if (result instanceof Cancellation) {
            throw new CancellationException();
        }
        if (result instanceof ExecutionException) {
            throw (ExecutionException) result;
        }
        return result == NULL ? null : (V) result;
    }
}
