/*
 * Stand-in for WorkManager's ConstraintTrackingWorker result helpers: a worker's result future
 * answered with Result.retry().
 */
package workutil;

import androidx.work.ListenableWorker;

import futures.SettableResult;

public final class FutureResults {
    public static void setRetry(SettableResult<ListenableWorker.Result> future) {
        future.set(ListenableWorker.Result.retry());
    }
}
