/*
 * Tests MessagingPrefs on the shared preferences file it manages. The first construction, when
 * prefs already exist but its marker in the no-backup directory does not, treats them as restored
 * and clears them; later constructions keep them. The second test covers messages stored as JSON
 * strings keyed by id, and the comma-separated id list that removal edits.
 */
package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.Logger2;

@RunWith(RobolectricTestRunner.class)
public class MessagingPrefsTest {
    @Test
    public void restoredPrefsAreClearedOnceAndKeptAfterwards() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("com.google.android.gms.appid", 0);
        prefs.edit().putString("token", "restored").commit();

        // No marker in the no-backup directory next to existing prefs: a restore.
        new MessagingPrefs(app);
        assertTrue(prefs.getAll().isEmpty());

        // The first construction left its marker, so this one is a normal start and keeps the new
        // value.
        prefs.edit().putString("token", "fresh").commit();
        new MessagingPrefs(app);
        assertEquals("fresh", prefs.getString("token", null));
    }

    @Test
    public void storedMessagesAreLoadedAndRemoved() {
        // The no-argument constructor takes its context from Logger2.appContext, so that must be
        // set first.
        Logger2.appContext = RuntimeEnvironment.getApplication();
        MessagingPrefs store = new MessagingPrefs();
        store.getPrefs().edit()
                .putString("m1", "{\"to\":\"x\",\"data\":{\"k\":[1,{\"a\":true}]}}")
                .putString("notification_ids", "m0,m1,m2,")
                .commit();

        Map message = (Map) store.loadMessage("m1").get("message");
        assertEquals("m1", message.get("to"));
        // Nested JSON comes back as maps and lists.
        assertEquals("{k=[1, {a=true}]}", message.get("data").toString());
        assertNull(store.loadMessage("missing"));

        store.removeNotificationId("m1");
        assertNull(store.loadMessage("m1"));
        // Removing an id drops both the stored message and the id's entry in the list, and the
        // list keeps its trailing comma.
        assertEquals("m0,m2,", store.getPrefs().getString("notification_ids", null));
        // topicKey joins the prefix, "T", the topic and "*" with "|".
        assertEquals("p|T|news|*", MessagingPrefs.topicKey("p", "news"));
    }
}
