/*
 * Stand-in for WorkManager's WorkerWrapper, for how it runs a worker's work: the result future
 * takes the work's outcome, and cancelling the result future cancels the work.
 */
package workexec;

import androidx.work.ListenableWorker;

import com.google.common.util.concurrent.ListenableFuture;

import futures.SettableResult;

import invalidation.TaskRunnable;

public final class WorkRunner {
    public final SettableResult<ListenableWorker.Result> resultFuture = SettableResult.create();

    /** Follows the work the worker started; returns the result future. */
    public SettableResult<ListenableWorker.Result> run(ListenableFuture<ListenableWorker.Result> innerFuture) {
        resultFuture.addListener(new TaskRunnable(this, innerFuture, 2), Runnable::run);
        resultFuture.setFuture(innerFuture);
        return resultFuture;
    }
}
