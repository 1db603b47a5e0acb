/*
 * A singleton with no entries; the private constructor keeps EMPTY the only instance.
 */
package extras;

import base.Extras;

/**
 * Extras with no entries, the default start of an {@link ExtrasBundle}.
 */
public final class EmptyExtras extends Extras {
    public static final EmptyExtras EMPTY = new EmptyExtras();

    private EmptyExtras() {
        super(1);
    }
}
