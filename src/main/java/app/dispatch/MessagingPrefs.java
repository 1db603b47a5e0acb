/*
 * Stores messaging data in SharedPreferences and turns stored JSON back into plain Java maps and
 * lists. The shared instance from getInstance has no prefs until getPrefs loads them from
 * Logger2.appContext. The Context constructor instead opens a different preferences file and wipes
 * it when it looks restored from backup. loadMessage and removeNotificationId both go through
 * getPrefs, so they use whichever file that instance holds.
 */
package app.dispatch;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import storage.StorageDirs;
import util.Logger2;

public final class MessagingPrefs {
   public static MessagingPrefs instance;
   public SharedPreferences prefs;

   public MessagingPrefs() {
   }

   public MessagingPrefs(Context context) {
      SharedPreferences sharedPreferences = context.getSharedPreferences("com.google.android.gms.appid", 0);
      this.prefs = sharedPreferences;
      // The marker sits in the no-backup directory, so it exists only on installs that already ran
      // this constructor; when it exists, nothing else happens.
      File noBackupFile = new File(StorageDirs.noBackupFilesDir(context), "com.google.android.gms.appid-no-backup");
      if(!noBackupFile.exists()) {
         try {
            // If the file appeared between the exists check and this call, createNewFile returns
            // false and the prefs are left untouched.
            if(!noBackupFile.createNewFile()) {
               return;
            }

            boolean empty;
            synchronized(this) {
               empty = sharedPreferences.getAll().isEmpty();
            }

            // A fresh marker file next to existing prefs means the prefs came from a backup restore.
            if(!empty) {
               Log.i("FirebaseMessaging", "App restored, clearing state");
               synchronized(this) {
                  // commit writes synchronously, so the wipe finishes before the constructor
                  // returns.
                  sharedPreferences.edit().clear().commit();
               }
            }
         } catch (IOException e) {
            // A failure to create the marker is logged only when debug logging is on. The prefs
            // are kept, and the check runs again on the next construction.
            if(Log.isLoggable("FirebaseMessaging", 3)) {
               StringBuilder message = new StringBuilder("Error creating file in no backup dir: ");
               message.append(e.getMessage());
               Log.d("FirebaseMessaging", message.toString());
            }
         }

      }
   }

   /**
    * For example, prefix "app" and topic "news" give "app|T|news|*".
    */
   public static String topicKey(String prefix, String topic) {
      StringBuilder key = new StringBuilder();
      key.append(prefix);
      key.append("|T|");
      key.append(topic);
      key.append("|*");
      return key.toString();
   }

   /**
    * The shared instance uses the no-argument constructor, so its prefs come from the lazy load in
    * getPrefs.
    */
   public static MessagingPrefs getInstance() {
      if(instance == null) {
         instance = new MessagingPrefs();
      }

      return instance;
   }

   /**
    * Converts recursively: nested arrays become ArrayLists and nested objects become HashMaps.
    * Other values, including JSONObject.NULL, are added unchanged.
    */
   public static ArrayList toList(JSONArray array) throws JSONException {
      ArrayList list = new ArrayList();

      for(int i = 0; i < array.length(); ++i) {
         Object value = array.get(i);
         if(value instanceof JSONArray) {
            value = toList((JSONArray)value);
         } else if(value instanceof JSONObject) {
            value = toMap((JSONObject)value);
         }

         list.add(value);
      }

      return list;
   }

   public static HashMap toMap(JSONObject object) throws JSONException {
      HashMap map = new HashMap();
      Iterator keys = object.keys();

      while(keys.hasNext()) {
         String key = (String)keys.next();
         Object raw = object.get(key);
         Object value = raw;
         if(raw instanceof JSONArray) {
            value = toList((JSONArray)raw);
         } else {
            value = raw;
            if(raw instanceof JSONObject) {
               value = toMap((JSONObject)raw);
            }
         }

         map.put(key, value);
      }

      return map;
   }

   /**
    * Returns a one-entry map whose "message" value is the parsed JSON with "to" set to messageId,
    * replacing any stored "to". Returns null when nothing is stored or the JSON fails to parse.
    */
   public HashMap loadMessage(String messageId) {
      String json = this.getPrefs().getString(messageId, (String)null);
      if(json != null) {
         try {
            HashMap result = new HashMap(1);
            HashMap message = toMap(new JSONObject(json));
            message.put("to", messageId);
            result.put("message", message);
            return result;
         } catch (JSONException e) {
            e.printStackTrace();
         }
      }

      return null;
   }

   public SharedPreferences getPrefs() {
      if(this.prefs == null) {
         // Loaded on first use, so Logger2.appContext must be set before this runs on an instance
         // built without a Context.
         this.prefs = Logger2.appContext.getSharedPreferences("io.flutter.plugins.firebase.messaging", 0);
      }

      return this.prefs;
   }

   public void removeNotificationId(String messageId) {
      this.getPrefs().edit().remove(messageId).apply();
      String ids = this.getPrefs().getString("notification_ids", "");
      if(!ids.isEmpty()) {
         // An id matches only where a comma follows it. For example, removing "a" from "a,b," goes
         // ",a,b," to ",b," and then to "b," once the leading comma is dropped.
         ids = ("," + ids).replace("," + messageId + ",", ",").substring(1);
         this.getPrefs().edit().putString("notification_ids", ids).apply();
      }

   }
}
