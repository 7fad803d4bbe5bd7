/*
 * Stand-in for the component runtime's empty provider: the placeholder of a deferred provider
 * not yet provided, giving no instance.
 */
package registry;

import inject.InstanceProvider;

public final class EmptyProvider implements InstanceProvider<Object> {
    public static final EmptyProvider INSTANCE = new EmptyProvider();

    private EmptyProvider() {
    }

    @Override
    public Object get() {
        return null;
    }
}
