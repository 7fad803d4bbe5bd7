/*
 * Stand-in for the component runtime's ComponentRegistrarProcessor: turns a registrar into the
 * components to register.
 */
package registry;

import com.google.firebase.components.ComponentRegistrar;

import java.util.List;

public interface ComponentProcessor {
    List<RegisteredComponent<?>> processComponents(ComponentRegistrar componentRegistrar);
}
