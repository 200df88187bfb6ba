package app.ui.attrs;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

/**
 * Resolves theme attributes for ThemeColors.
 */
public abstract class AttrResolver {

    /** The attribute's value in the context's theme, or null when the theme does not set it. */
    public static TypedValue resolve(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        // resolveRefs is true, so an attribute that points at another resource yields that
        // resource's final value.
        return context.getTheme().resolveAttribute(attr, typedValue, true) ? typedValue : null;
    }

    /** The attribute's value; throws naming the component that needs it when the theme does not set it. */
    public static TypedValue resolveNamed(Context context, int attr, String name) {
        TypedValue typedValue = resolve(context, attr);
        if (typedValue == null) {
            throw new IllegalArgumentException(name + " requires the attribute "
                    + context.getResources().getResourceName(attr) + " to be set in the theme");
        }
        return typedValue;
    }

    public static TypedValue resolveForView(View view, int attr) {
        // getCanonicalName is null for anonymous and local View classes; the message then starts
        // with "null".
        return resolveNamed(view.getContext(), attr, view.getClass().getCanonicalName());
    }
}
