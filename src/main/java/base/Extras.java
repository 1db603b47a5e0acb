/*
 * Subclasses set kind through the protected constructor. The map starts empty and stays mutable
 * after construction.
 */
package base;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Key-value extras handed to a factory; the entries keep their insertion order.
 */
public abstract class Extras {
    public final int kind;
    public final Map<Object, Object> map = new LinkedHashMap<>();

    protected Extras(int kind) {
        this.kind = kind;
    }
}
