/*
 * Looks up a registered component by its qualifier-and-type key.
 */
package app.component;

/**
 * Supplies registered components by qualified key.
 */
public interface DependencyResolver {
    Object getByKey(QualifiedKey key);
}
