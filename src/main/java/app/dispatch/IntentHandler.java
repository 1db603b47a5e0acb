/*
 * Single callback that receives an intent to act on.
 */
package app.dispatch;

import android.content.Intent;

/**
 * Handles an intent the plugin was started or resumed with.
 */
public interface IntentHandler {
    void handle(Intent intent);
}
