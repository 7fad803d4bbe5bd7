/*
 * Stand-in for the component runtime's CustomThreadFactory: its threads run their task at the
 * given priority and, if one is given, under the given StrictMode thread policy.
 */
package threads;

import android.os.StrictMode;

import invalidation.TaskRunnable;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class PriorityThreadFactory implements ThreadFactory {
    public final int priority;
    public final StrictMode.ThreadPolicy threadPolicy;

    public PriorityThreadFactory(int priority, StrictMode.ThreadPolicy threadPolicy) {
        this.priority = priority;
        this.threadPolicy = threadPolicy;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return Executors.defaultThreadFactory().newThread(new TaskRunnable(this, runnable, 5));
    }
}
