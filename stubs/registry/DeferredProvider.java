/*
 * Stand-in for the component runtime's OptionalProvider: a provider of a dependency that may be
 * provided later, once; its handler is told when it is.
 */
package registry;

import inject.Deferreds;
import inject.InstanceProvider;

import invalidation.TaskRunnable;

public final class DeferredProvider<T> implements InstanceProvider<T> {
    public Deferreds.Handler<T> handler;
    public volatile InstanceProvider delegate = EmptyProvider.INSTANCE;

    public DeferredProvider(Deferreds.Handler<T> handler) {
        this.handler = handler;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        return (T) delegate.get();
    }

    /** Throws IllegalStateException if already provided. */
    public void provide(InstanceProvider<T> provider) {
        new TaskRunnable(this, provider, 4).run();
    }
}
