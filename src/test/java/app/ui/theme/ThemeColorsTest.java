/*
 * Checks ThemeColors: resolving a theme attribute from an activity or from a view's context,
 * returning a fallback when the attribute yields no color, and the helpers for alpha, blending,
 * mixing and lightness.
 */
package app.ui.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThemeColorsTest {

    @Test
    public void themeAttributesResolveAndMissingOnesFallBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The AppCompat light theme is applied after setup, and its colorPrimary is expected to
        // equal primary_material_light.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        int primary = ContextCompat.getColor(activity, androidx.appcompat.R.color.primary_material_light);
        assertEquals(primary, ThemeColors.getColorOr(activity, androidx.appcompat.R.attr.colorPrimary, Color.RED));
        assertEquals(primary, ThemeColors.getViewColor(new View(activity), androidx.appcompat.R.attr.colorPrimary));
        // srcCompat is not a color in this theme, so the red fallback must come back.
        assertEquals(Color.RED, ThemeColors.getColorOr(activity, androidx.appcompat.R.attr.srcCompat, Color.RED));
    }

    @Test
    public void blendAndAlphaHelpersCompute() {
        assertEquals(Color.argb(127, 255, 0, 0), ThemeColors.applyAlpha(Color.argb(255, 255, 0, 0), 127));
        assertEquals(Color.WHITE, ThemeColors.blendColors(Color.BLACK, Color.WHITE));
        // These two cases treat the second color as laid over the first by its alpha: opaque white
        // covers black, and transparent leaves black as it was.
        assertEquals(Color.BLACK, ThemeColors.blendColors(Color.BLACK, Color.TRANSPARENT));
        int half = ThemeColors.mixColors(Color.BLACK, Color.WHITE, 0.5f);
        assertEquals(Color.red(half), 128, 1);
        assertTrue(ThemeColors.isLightColor(Color.WHITE));
        assertFalse(ThemeColors.isLightColor(Color.TRANSPARENT));
    }
}
