/*
 * Stand-in for the messaging library's EnhancedIntentService core: intents handed to it are
 * processed in turn on its executor by its handler.
 */
package intents;

import android.content.Intent;

import invalidation.TaskRunnable;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

public final class IntentProcessor {
    private final Executor executor;
    private final Consumer<Intent> handler;

    public IntentProcessor(Executor executor, Consumer<Intent> handler) {
        this.executor = executor;
        this.handler = handler;
    }

    public void enqueue(Intent intent) {
        executor.execute(new TaskRunnable(this, intent, 7));
    }

    public void process(Intent intent) {
        handler.accept(intent);
    }
}
