/*
 * Stand-in for the component runtime's tracing component factory (kind 1): creates through the
 * component's own factory inside a trace section named after the component.
 */
package factories;

import android.os.Trace;

import registry.RegisteredComponent;

public final class NamedComponentFactory implements RegisteredComponent.Factory<Object> {
    private final String name;
    private final RegisteredComponent<?> component;

    // kind 1, the tracing wrapper, is the only kind there is here
    public NamedComponentFactory(String name, RegisteredComponent<?> component, int kind) {
        this.name = name;
        this.component = component;
    }

    @Override
    public Object create(Object container) {
        Trace.beginSection(name);
        try {
            return component.factory.create(container);
        } finally {
            Trace.endSection();
        }
    }
}
