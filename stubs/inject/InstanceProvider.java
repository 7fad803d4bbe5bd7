/*
 * Stand-in for the component runtime's Provider: gives an instance.
 */
package inject;

public interface InstanceProvider<T> {
    T get();
}
