package app.camera;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PrefsUtils {
    public static boolean getBoolean2(Context context, String str, boolean z) {
        return context.getSharedPreferences("Telescope", 0).getBoolean(str, z);
    }

    public static float getFloat2(Context context, String str, float f) {
        return context.getSharedPreferences("Telescope", 0).getFloat(str, f);
    }

    public static int getInt2(Context context, String str, int i) {
        return context.getSharedPreferences("Telescope", 0).getInt(str, i);
    }

    public static String getString2(Context context, String str, String str2) {
        return context.getSharedPreferences("Telescope", 0).getString(str, str2);
    }

    public static void putBoolean(Context context, String str, boolean z) {
        SharedPreferences.Editor editorEdit = context.getSharedPreferences("Telescope", 0).edit();
        editorEdit.putBoolean(str, z);
        editorEdit.apply();
    }

    public static void putFloat(Context context, String str, float f) {
        SharedPreferences.Editor editorEdit = context.getSharedPreferences("Telescope", 0).edit();
        editorEdit.putFloat(str, f);
        editorEdit.apply();
    }

    public static void putInt(Context context, String str, int i) {
        SharedPreferences.Editor editorEdit = context.getSharedPreferences("Telescope", 0).edit();
        editorEdit.putInt(str, i);
        editorEdit.apply();
    }

    public static void putString(Context context, String str, String str2) {
        SharedPreferences.Editor editorEdit = context.getSharedPreferences("Telescope", 0).edit();
        if (str2 != null) {
            editorEdit.putString(str, str2);
        }
        editorEdit.apply();
    }
}
