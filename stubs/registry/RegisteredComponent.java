/*
 * Stand-in for the component runtime's Component: what a registrar declares, with the factory
 * that creates its instance.
 */
package registry;

import java.util.Set;

public final class RegisteredComponent<T> {
    public final String name;
    public final Set<Class<?>> providedInterfaces;
    public final Set<Class<?>> dependencies;
    public final int instantiation;
    public final int type;
    public final Factory<T> factory;
    public final Set<Class<?>> publishedEvents;

    public RegisteredComponent(String name, Set<Class<?>> providedInterfaces, Set<Class<?>> dependencies, int instantiation, int type, Factory<T> factory, Set<Class<?>> publishedEvents) {
        this.name = name;
        this.providedInterfaces = providedInterfaces;
        this.dependencies = dependencies;
        this.instantiation = instantiation;
        this.type = type;
        this.factory = factory;
        this.publishedEvents = publishedEvents;
    }

    public interface Factory<T> {
        /** The container is what the component takes its dependencies from. */
        T create(Object container);
    }
}
