/*
 * Stand-in for Firebase Installations (not served by any registry; no server is reached). Only
 * the members the project uses: m the shared lock, a the app, c the persisted entry (G() reads,
 * C(entry) writes), d the token check (a(entry) is true when the auth token has run out), k the
 * id listeners, j the last registered id; g(entry) registers an id, b(entry) refreshes its
 * token, h(error) and i(entry) record the outcome for the waiting callers.
 */
package y3;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.core.FirebaseAppHandle;
import z3.a_2;

public final class c_2 {
    public static final Object m = new Object();
    public static final long TOKEN_LIFETIME_MS = 3600_000L;
    public final FirebaseAppHandle a;
    public final Store c;
    public final Check d = new Check();
    public final List<Object> k = new ArrayList<>();
    public String j;
    public volatile Exception lastError;
    public volatile a_2 lastEntry;

    public c_2(FirebaseAppHandle app) {
        this.a = app;
        this.c = new Store(app.context.getSharedPreferences("installations." + app.name, 0));
    }

    /** Registers the entry's id, generating one when it has none. */
    public a_2 g(a_2 entry) {
        // No server is contacted: the entry is marked registered (4) with a token valid for one
        // hour, whereas Firebase Installations registers the id with its backend.
        String fid = entry.a != null ? entry.a : UUID.randomUUID().toString();
        return new a_2(fid, 4, System.currentTimeMillis() + TOKEN_LIFETIME_MS);
    }

    /** Refreshes the auth token of a registered entry; other entries are returned unchanged. */
    public a_2 b(a_2 entry) {
        if (entry.b != 4) {
            return entry;
        }
        // Extends the expiry locally instead of fetching a new token from the backend.
        return new a_2(entry.a, 4, System.currentTimeMillis() + TOKEN_LIFETIME_MS);
    }

    public void h(Exception error) {
        lastError = error;
    }

    public void i(a_2 entry) {
        lastEntry = entry;
    }

    /** The entry kept in the app's preferences; status 2 until an id is generated. */
    public static final class Store {
        private final SharedPreferences prefs;

        Store(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public a_2 G() {
            return new a_2(prefs.getString("fid", null), prefs.getInt("status", 2), prefs.getLong("expiresAt", 0L));
        }

        public void C(a_2 entry) {
            prefs.edit().putString("fid", entry.a).putInt("status", entry.b).putLong("expiresAt", entry.tokenExpiresAt).commit();
        }
    }

    /** Whether an entry's auth token must be refreshed. */
    public static final class Check {
        public boolean a(a_2 entry) {
            return entry.b == 4 && entry.tokenExpiresAt <= System.currentTimeMillis();
        }
    }
}
