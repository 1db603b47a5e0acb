/*
 * Fixed message and no status code, unlike Firebase Installations' exception.
 */
package y3;

/**
 * Stand-in for Firebase Installations' exception (not served by any registry): the installation
 * could not be registered.
 */
public class e_2 extends Exception {
    public e_2() {
        super("Firebase Installations Service is unavailable. Please try again later.");
    }
}
