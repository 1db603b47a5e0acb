// Stand-in for a0.s_2, a collection and cast helper of a shrunk library: its callers use l(k, v)
// to make a one-entry HashMap and r(Object) as a cast that fails for any object it is given.
package a0;

import java.util.HashMap;

public final class s_2 {
    private s_2() {
    }

    public static HashMap l(Object key, Object value) {
        HashMap map = new HashMap();
        map.put(key, value);
        return map;
    }

    /**
     * Throws ClassCastException for a non-null value; null passes.
     */
    public static void r(Object value) {
        if (value != null) {
            throw new ClassCastException(value.getClass().getName());
        }
    }
}
