/*
 * Static helper that returns app storage directories from a Context; the class cannot be
 * instantiated.
 */
package storage;

import android.content.Context;

import java.io.File;

/**
 * The app's storage directories.
 */
public final class StorageDirs {
    private StorageDirs() {
    }

    /** The directory excluded from backups; created if it does not exist. */
    public static File noBackupFilesDir(Context context) {
        return context.getNoBackupFilesDir();
    }
}
