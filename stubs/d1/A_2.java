package d1;

/**
 * Stand-in for the media player library's internal component listener (obfuscated d1.A_2): a
 * is the player it belongs to.
 */
public class A_2 {
    public final D_2 a;

    public A_2(D_2 a) {
        this.a = a;
    }
}
