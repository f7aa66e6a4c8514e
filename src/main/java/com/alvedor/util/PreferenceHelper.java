/*
 * Stores values as JSON strings in one private preferences file and reads them back into a given
 * class, so any object AppUtils can serialize is kept under a string key.
 */
package com.alvedor.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's saved state (session, store, cart, chosen address), each value stored as JSON. */
public class PreferenceHelper {
    private static SharedPreferences preferences(Context context) {
        // Every call opens the same file name, which the tests also open directly to check what
        // was removed.
        return context.getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    /** Saves the value as JSON under the key; null removes the key. */
    public static void saveToPreferences(Context context, String key, Object value) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, AppUtils.toJsonString(value));
        }
        editor.apply();
    }

    public static <T> T getFromPreferences(Context context, String key, Class<T> type) {
        String json = preferences(context).getString(key, null);
        // A missing key gives null without any parsing; otherwise the stored JSON is turned into
        // the requested type.
        return json == null ? null : AppUtils.fromJson(json, type);
    }
}
