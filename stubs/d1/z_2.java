package d1;

/**
 * Stand-in for the media player library's skip-silence-changed event (obfuscated d1.z_2): a is
 * the new value.
 */
public class z_2 {
    public final boolean a;

    public z_2(boolean a) {
        this.a = a;
    }
}
