package a2;

/**
 * Stand-in for a media player library constant holder (obfuscated a2.D_2).
 */
public class D_2 {
    public static int a;
}
