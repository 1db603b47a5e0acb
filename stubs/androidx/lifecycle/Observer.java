package androidx.lifecycle;

/**
 * Stand-in for AndroidX's LiveData observer (androidx.lifecycle.Observer, C_2 in the files)
 * through which the biometric prompt's help text arrives: onChanged(text).
 */
public interface Observer<T> {
    void onChanged(T value);
}
