/*
 * Stand-in for the component runtime's DelegatingScheduledExecutorService: a scheduler thread
 * keeps the time and the delegate executor runs each run of the task.
 */
package threads;

import invalidation.ActionRunnable;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class DelegatingExecutor {
    public final Executor delegate;
    private final ScheduledExecutorService scheduler;

    public DelegatingExecutor(Executor delegate, ScheduledExecutorService scheduler) {
        this.delegate = delegate;
        this.scheduler = scheduler;
    }

    /** The task fails, and stops, with the first Exception a run throws. */
    public ScheduledTask scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
        return new ScheduledTask(completer -> scheduler.scheduleAtFixedRate(new ActionRunnable(this, command, completer, 1), initialDelay, period, unit));
    }
}
