package extras

import base.Extras

import java.util.LinkedHashMap

/**
 * Mutable extras that start out as a copy of the given extras.
 */
public class ExtrasBundle(
    initialExtras: Extras = EmptyExtras.EMPTY
) : Extras(2) {

    /**
     * putAll copies the initial entries in their original iteration order.
     */
    init {
        (map as LinkedHashMap<Any?, Any?>).putAll(initialExtras.map as LinkedHashMap<Any?, Any?>)
    }
}
