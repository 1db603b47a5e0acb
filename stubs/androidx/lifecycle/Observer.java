package androidx.lifecycle;

/**
 * Stand-in for AndroidX's LiveData observer, through which the biometric prompt's help text
 * arrives: onChanged(text).
 */
public interface Observer<T> {
    void onChanged(T value);
}
