/*
 * Static helpers that resolve theme attributes to colors through AttrResolver and combine colors
 * with androidx ColorUtils. Resolution goes through resolveTypedColor, which reads a color
 * resource when the attribute points at one and otherwise uses the inline value. The mixing
 * helpers scale alpha and composite one color over another.
 */
package app.ui.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import app.ui.attrs.AttrResolver;

public abstract class ThemeColors {
    /**
     * A resourceId of 0 means the attribute held a literal color in data.
     */
    private static int resolveTypedColor(Context context, TypedValue typedValue) {
        return typedValue.resourceId != 0
                ? ContextCompat.getColor(context, typedValue.resourceId)
                : typedValue.data;
    }

    /**
     * Falls back only when the attribute does not resolve at all.
     */
    public static int getColorOr(Context context, int attr, int fallback) {
        Integer color = resolveColorOrNull(context, attr);
        return color != null ? color : fallback;
    }

    public static int getColorByName(Context context, int namespace, String name) {
        return resolveTypedColor(context, AttrResolver.resolveNamed(context, namespace, name));
    }

    public static int getViewColor(View view, int attr) {
        return resolveTypedColor(view.getContext(), AttrResolver.resolveForView(view, attr));
    }

    public static int getViewColorOr(View view, int attr, int fallback) {
        return getColorOr(view.getContext(), attr, fallback);
    }

    public static Integer resolveColorOrNull(Context context, int attr) {
        TypedValue typedValue = AttrResolver.resolve(context, attr);
        return typedValue != null ? resolveTypedColor(context, typedValue) : null;
    }

    public static ColorStateList resolveColorStateList(Context context, int attr) {
        TypedValue typedValue = AttrResolver.resolve(context, attr);
        if (typedValue == null) return null;

        if (typedValue.resourceId != 0) {
            return ContextCompat.getColorStateList(context, typedValue.resourceId);
        }

        // An inline data value of 0 yields null, so an inline fully transparent color is treated
        // as absent.
        if (typedValue.data != 0) {
            return ColorStateList.valueOf(typedValue.data);
        }

        return null;
    }

    public static boolean isLightColor(int color) {
        // Luminance above 0.5 counts as light; transparent is excluded first.
        return color != Color.TRANSPARENT && ColorUtils.calculateLuminance(color) > 0.5;
    }

    /**
     * Scales the existing alpha instead of replacing it: alpha 128 applied to a color already at
     * 128 gives 128 * 128 / 255 = 64.
     */
    public static int applyAlpha(int color, int alpha) {
        return ColorUtils.setAlphaComponent(
                color,
                (Color.alpha(color) * alpha) / 255
        );
    }

    // Blends a foreground color over a background.
    // The foreground's own alpha determines how much background shows through.
    public static int blendColors(int background, int foreground) {
        return ColorUtils.compositeColors(foreground, background);
    }

    /**
     * ratio scales end's alpha before end is composited over start. With an opaque end and a ratio
     * of 0.5, the alpha is round(127.5) = 128, giving roughly the midpoint. A ratio between 0 and
     * 1 keeps the alpha within 0..255.
     */
    public static int mixColors(int start, int end, float ratio) {
        return blendColors(
                start,
                ColorUtils.setAlphaComponent(
                        end,
                        Math.round(Color.alpha(end) * ratio)
                )
        );
    }

    public static int blendViewColors(View view, int startAttr, int endAttr, float ratio) {
        return mixColors(
                getViewColor(view, startAttr),
                getViewColor(view, endAttr),
                ratio
        );
    }
}
