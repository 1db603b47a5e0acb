/*
 * Looks up, once when the class loads, the hidden platform fields and methods an activity relaunch
 * needs, and makes each accessible. A lookup that fails for any reason leaves its field null
 * instead of throwing, so every user must null-check each one.
 */
package app.compat;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The platform members an activity recreation reaches by reflection (dispatch2 code 18); each is
 * null where the platform lacks it.
 */
public final class ActivityRecreator {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Must stay above the method lookups: static fields initialize in textual order, and
     * findMethod returns null while this is still unset.
     */
    public static final Class<?> activityThreadClass = findClass("android.app.ActivityThread");
    public static final Field mainThreadField = findField("mMainThread");
    public static final Field tokenField = findField("mToken");
    public static final Method performStopMethod = findMethod("performStopActivity", Object.class /* IBinder */, boolean.class, String.class);
    public static final Method performStopLegacyMethod = findMethod("performStopActivity", Object.class, boolean.class);
    public static final Method requestRelaunchActivityMethod = findMethod("requestRelaunchActivity", Object.class, java.util.List.class,
            java.util.List.class, int.class, boolean.class, android.content.res.Configuration.class,
            android.content.res.Configuration.class, boolean.class, boolean.class);

    private ActivityRecreator() {
    }

    private static Class<?> findClass(String name) {
        try {
            return Class.forName(name);
        } catch (Throwable t) {
            return null;
        }
    }

    private static Field findField(String name) {
        try {
            // getDeclaredField searches Activity itself only, not its superclasses.
            Field field = Activity.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (Throwable t) {
            return null;
        }
    }

    private static Method findMethod(String name, Class<?>... types) {
        if (activityThreadClass == null) {
            return null;
        }
        try {
            // A first parameter given as Object.class is swapped for android.os.IBinder, looked up
            // by name. The varargs array is new on each call, so the swap stays local to that
            // call.
            if (types.length > 0 && types[0] == Object.class) {
                types[0] = Class.forName("android.os.IBinder");
            }
            Method method = activityThreadClass.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method;
        } catch (Throwable t) {
            return null;
        }
    }
}
