/*
 * Converts dp to pixels with the system density, truncating; 10 dp at density 2.5 gives 25.
 */
package app.camera;

import android.content.res.Resources;

public abstract class DensityUtils {
    public static int dpToPx(float f) {
        return (int) (f * Resources.getSystem().getDisplayMetrics().density);
    }
}
