package app.qualifier;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Qualifies the executor for long-running background work.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface BackgroundQualifier {
}
