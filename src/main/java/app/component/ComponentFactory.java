/*
 * Builds one component, pulling its dependencies from the given resolver.
 */
package app.component;

/**
 * Creates a component from the dependencies a resolver supplies.
 */
public interface ComponentFactory<T> {
    T create(DependencyResolver resolver);
}
