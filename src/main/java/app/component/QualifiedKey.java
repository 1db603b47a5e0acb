/*
 * Map key that pairs a qualifier with a type. Equality and hash use both, so the same type under
 * two qualifiers gives two distinct keys.
 */
package app.component;

/**
 * A component type together with the qualifier annotation it is registered under.
 */
public final class QualifiedKey {
    public final Class<?> qualifier;
    public final Class<?> type;

    public QualifiedKey(Class<?> qualifier, Class<?> type) {
        this.qualifier = qualifier;
        this.type = type;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        QualifiedKey other = (QualifiedKey) obj;
        return qualifier.equals(other.qualifier) && type.equals(other.type);
    }

    @Override
    public int hashCode() {
        // Neither field may be null, because equals, hashCode and toString all dereference both.
        return qualifier.hashCode() * 31 + type.hashCode();
    }

    @Override
    public String toString() {
        // For qualifier Q and type T this reads "@Q T", with fully qualified names.
        return "@" + qualifier.getName() + " " + type.getName();
    }
}
