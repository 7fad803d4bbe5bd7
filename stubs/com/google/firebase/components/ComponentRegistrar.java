/*
 * Stand-in for the component runtime's ComponentRegistrar: declares a library's components.
 */
package com.google.firebase.components;

import java.util.List;

import registry.RegisteredComponent;

public interface ComponentRegistrar {
    List<RegisteredComponent<?>> getComponents();
}
