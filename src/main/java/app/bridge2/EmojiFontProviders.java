/*
 * Looks up content providers that answer the emoji-font load intent and takes the first one whose
 * application is flagged as part of the system image. Its authority and package name build a
 * FontRequest for a FontRequestWorker, which is wrapped in a Config. Callers must check for null
 * before using the loader, because a device without such a provider gets no Config.
 */
package app.bridge2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.provider.FontRequest;

import java.util.Collections;

import app.font.FontRequestWorker;

/**
 * Finds the system's emoji font provider and makes the worker that loads its font.
 */
public final class EmojiFontProviders {
    private EmojiFontProviders() {
    }

    /** The loader for the system emoji font provider, or null when the device has none. */
    public static Config create(Context context) {
        Intent intent = new Intent("androidx.content.action.LOAD_EMOJI_FONT");
        // Flag 0 adds no extra match filters, and the loop returns on the first system provider,
        // so the order of the returned list decides which provider wins when there are several.
        for (ResolveInfo info : context.getPackageManager().queryIntentContentProviders(intent, 0)) {
            ProviderInfo provider = info.providerInfo;
            if (provider != null && provider.applicationInfo != null
                    && (provider.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                FontRequest request = new FontRequest(provider.authority, provider.packageName,
                        "emojicompat-emoji-font", Collections.emptyList());
                return new Config(new FontRequestWorker(context, request));
            }
        }
        return null;
    }

    /** The emoji font configuration: its loader. */
    public static final class Config {
        public final FontRequestWorker loader;

        public Config(FontRequestWorker loader) {
            this.loader = loader;
        }
    }
}
