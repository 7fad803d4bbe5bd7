/*
 * Rebuilds a registrar's component list so that each named component's factory is wrapped in a
 * NamedComponentFactory carrying that name. Unnamed components pass through unchanged, and the
 * result keeps the registrar's order.
 */
package components;

import com.google.firebase.components.ComponentRegistrar;

import factories.NamedComponentFactory;

import java.util.ArrayList;
import java.util.List;

import registry.ComponentProcessor;
import registry.RegisteredComponent;

public final class ComponentNameInjector implements ComponentProcessor {
    // Every component that has a name gets its factory wrapped together with that name.
    @Override
    public final List<RegisteredComponent<?>> processComponents(ComponentRegistrar componentRegistrar) {
        ArrayList result = new ArrayList<>();
        for (RegisteredComponent<?> component : componentRegistrar.getComponents()) {
            String componentName = component.name;
            if (componentName != null) {
                NamedComponentFactory factory = new NamedComponentFactory(componentName, component, 1);
                // The rebuilt component copies every other field unchanged, so only its factory
                // differs from the original.
                component = new RegisteredComponent<>(componentName, component.providedInterfaces, component.dependencies, component.instantiation, component.type, factory, component.publishedEvents);
            }
            result.add(component);
        }
        return result;
    }
}
