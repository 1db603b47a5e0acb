package app.qualifier;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Qualifies the executor for blocking work (disk, network).
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface BlockingQualifier {
}
