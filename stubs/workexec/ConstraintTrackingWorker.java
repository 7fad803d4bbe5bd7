/*
 * Stand-in for WorkManager's ConstraintTrackingWorker, not shadowing WorkManager's: adopts the
 * delegate's result, or retries if constraints went unmet.
 */
package workexec;

import androidx.work.ListenableWorker;

import com.google.common.util.concurrent.ListenableFuture;

import futures.SettableResult;

import invalidation.TaskRunnable;

import java.util.concurrent.Executor;

public final class ConstraintTrackingWorker {
    public final Object lock = new Object();
    public volatile boolean areConstraintsUnmet;
    public final SettableResult<ListenableWorker.Result> future = SettableResult.create();

    /** Follows the delegate worker's work; returns this worker's result future. */
    public SettableResult<ListenableWorker.Result> startWork(ListenableFuture<ListenableWorker.Result> innerFuture, Executor executor) {
        innerFuture.addListener(new TaskRunnable(this, innerFuture, 3), executor);
        return future;
    }

    public void onAllConstraintsNotMet() {
        synchronized (lock) {
            areConstraintsUnmet = true;
        }
    }
}
