/*
 * Checks ExtrasBundle's copy constructor: the copy keeps the insertion order b, a instead of
 * sorting, and a key added to it does not reach the original.
 */
package extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class ExtrasBundleTest {
    @Test
    public void copiesTheInitialExtrasInOrderAndStaysSeparate() {
        ExtrasBundle initial = new ExtrasBundle();
        assertTrue(initial.map.isEmpty());
        initial.map.put("b", 2);
        initial.map.put("a", 1);

        ExtrasBundle copy = new ExtrasBundle(initial);
        assertEquals(Arrays.asList("b", "a"), new ArrayList<>(copy.map.keySet()));
        copy.map.put("c", 3);
        assertEquals(2, initial.map.size());
    }
}
