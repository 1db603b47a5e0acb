package androidx.lifecycle;

/**
 * Stand-in for an AndroidX observer interface (obfuscated androidx.lifecycle.C_2) through which
 * the biometric prompt's help text arrives: E(text).
 */
public interface C_2 {
    void E(Object text);
}
