/*
 * Pairs a main-looper handler with a runnable that restores helpView's default text; the runnable
 * touches a view, so it belongs on the main thread that handler posts to.
 */
package prompt;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * A prompt whose help line shows a message for a while and then goes back to its default text
 * (resetRunnable).
 */
public final class PromptDialog {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final TextView helpView;
    public final Runnable resetRunnable;

    public PromptDialog(TextView helpView, CharSequence defaultText) {
        this.helpView = helpView;
        this.resetRunnable = () -> helpView.setText(defaultText);
    }
}
