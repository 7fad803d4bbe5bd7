/*
 * Stand-in for the component runtime's Deferred, for its DeferredHandler: told of the provider
 * once it is available.
 */
package inject;

public final class Deferreds {
    public interface Handler<T> {
        void handle(InstanceProvider<T> provider);
    }
}
