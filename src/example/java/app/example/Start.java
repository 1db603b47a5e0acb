/*
 * Runs the Console test class through JUnit, prints each failure's stack trace to standard error,
 * and exits with status 0 when every test passed and 1 otherwise.
 */
package app.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Plays the Dart app: starts the app's Activity under Robolectric (the Android host) and types
 * method calls to it, one a line from standard input: {@code Module.method {json arguments}}.
 * Every reply and every event is printed as it arrives.
 */
public final class Start {
    private Start() {
    }

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Console.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
