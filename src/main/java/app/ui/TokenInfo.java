/*
 * Plain mutable holder; setTypeface replaces whatever typeface was stored before.
 */
package app.ui;

import android.graphics.Typeface;

/**
 * Holds the typeface a font request delivered (MessageTask's default kind).
 */
public class TokenInfo {
    public Typeface typeface;

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
}
