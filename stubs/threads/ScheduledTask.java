/*
 * Stand-in for the component runtime's DelegatingScheduledFuture: the future of a scheduled
 * task, failed through its completer; once done, it stops the scheduling.
 */
package threads;

import futures.BaseFuture;

import java.util.concurrent.Future;
import java.util.function.Function;

public final class ScheduledTask extends BaseFuture<Void> {
    private final Future<?> upstream;

    ScheduledTask(Function<Completer, Future<?>> resolver) {
        upstream = resolver.apply(new TaskCompleter());
        if (isDone()) {
            upstream.cancel(false);
        }
    }

    @Override
    protected void afterDone() {
        if (upstream != null) {
            upstream.cancel(false);
        }
    }

    public interface Completer {
        void setException(Exception e);
    }

    public final class TaskCompleter implements Completer {
        @Override
        public void setException(Exception e) {
            ScheduledTask.this.setException(e);
        }
    }
}
