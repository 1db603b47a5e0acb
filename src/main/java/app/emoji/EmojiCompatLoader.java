/*
 * Keeps the application context of the context passed in, not the context itself.
 */
package app.emoji;

import android.content.Context;

/**
 * Loads the emoji font for the app's context (DispatchRunnable type 3).
 */
public final class EmojiCompatLoader {
    public final Context context;

    public EmojiCompatLoader(Context context) {
        this.context = context.getApplicationContext();
    }
}
