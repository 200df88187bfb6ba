/*
 * Loads typefaces from the fonts asset folder and caches them by file name in one static table, so
 * each font file is read from assets only once.
 */
package app.camera;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public abstract class TypefaceCache {
    private static final Hashtable typefaces = new Hashtable();

    public static Typeface loadTypeface(Context context, String str) {
        if (str == null || str.length() == 0) {
            return null;
        }
        Typeface typeface;
        // The lock makes the check, load and get one atomic step across threads. A failed load
        // caches nothing, so the method returns null and tries again on the next call.
        synchronized (typefaces) {
            if (!typefaces.containsKey(str)) {
                try {
                    typefaces.put(str, Typeface.createFromAsset(context.getAssets(), "fonts/" + str));
                } catch (Exception e) {
                    Log.e("Info", "Could not get typeface '" + str + "' because " + e.getMessage());
                }
            }
            typeface = (Typeface) typefaces.get(str);
        }
        return typeface;
    }
}
