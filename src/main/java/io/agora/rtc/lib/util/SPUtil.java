/*
 * Stores and reads values in the app's default SharedPreferences through one static field; init
 * must run before put or get, and both methods pick the typed call from the runtime type of the
 * value passed.
 */
package io.agora.rtc.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SPUtil {

    private static SharedPreferences sp;

    /**
     * Only the first call takes effect; the application context is used so the stored preferences
     * do not hold on to an activity.
     */
    public static void init(Context context) {
        if (sp == null) {
            sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        }
    }

    /**
     * The second argument is the value that gets written; null or a type other than Boolean,
     * Integer, String, Float or Long is ignored, and each write is committed asynchronously by
     * apply.
     */
    public static void put(String key, Object defaultValue) {
        if (defaultValue instanceof Boolean) {
            sp.edit().putBoolean(key, (Boolean) defaultValue).apply();
        } else if (defaultValue instanceof Integer) {
            sp.edit().putInt(key, (Integer) defaultValue).apply();
        } else if (defaultValue instanceof String) {
            sp.edit().putString(key, (String) defaultValue).apply();
        } else if (defaultValue instanceof Float) {
            sp.edit().putFloat(key, (Float) defaultValue).apply();
        } else if (defaultValue instanceof Long) {
            sp.edit().putLong(key, (Long) defaultValue).apply();
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T defaultValue) {
        Object rst = null;
        // The default's runtime type chooses the getter, so a key must be read with the type it
        // was stored with; reading an int-stored key with a Long default makes SharedPreferences
        // throw ClassCastException.
        if (defaultValue instanceof Boolean) {
            rst = sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            rst = sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof String) {
            rst = sp.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Float) {
            rst = sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            rst = sp.getLong(key, (Long) defaultValue);
        }
        // A null or unsupported default leaves rst null, so null is returned.
        return rst != null ? (T) rst : null;
    }
}
