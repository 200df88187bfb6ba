/*
 * Null-safe emptiness checks in which a null string counts as empty.
 */
package app.camera;

public abstract class StringUtils {
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isNullOrEmpty(str);
    }
}
