/*
 * Keeps only the object c it is built with and reports nothing to it.
 */
package v3;

/**
 * Stand-in for the media player library's audio sink listener (obfuscated v3.f_2): c is the
 * component listener it reports to.
 */
public class f_2 {
    public final Object c;

    public f_2(Object c) {
        this.c = c;
    }
}
