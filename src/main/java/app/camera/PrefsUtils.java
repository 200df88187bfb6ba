/*
 * Reads and writes single values in one private SharedPreferences file named Telescope. Each call
 * opens that file again by name, and the getters return the caller's default when a key is absent.
 */
package app.camera;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PrefsUtils {
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return context.getSharedPreferences("Telescope", Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    /**
     * A key stored under a different type makes these getters throw ClassCastException instead of
     * returning the default.
     */
    public static float getFloat(Context context, String key, float defaultValue) {
        return context.getSharedPreferences("Telescope", Context.MODE_PRIVATE).getFloat(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return context.getSharedPreferences("Telescope", Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences("Telescope", Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("Telescope", Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        // apply updates memory at once and writes to disk in the background, so a get right after
        // sees the new value even before it is saved.
        editor.apply();
    }

    public static void putFloat(Context context, String key, float value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("Telescope", Context.MODE_PRIVATE).edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("Telescope", Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("Telescope", Context.MODE_PRIVATE).edit();
        // A null value leaves any existing entry unchanged rather than removing it, and apply
        // still runs on the empty edit.
        if (value != null) {
            editor.putString(key, value);
        }
        editor.apply();
    }
}
