/*
 * Builds a context for a view from its attributes. It reads an overlay style from the attributes
 * and the default style, and wraps the context in a c_2 built with that style. It then applies the
 * view's own theme attribute on top of the wrapper's theme.
 */
package B1;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import l.c_2;

public abstract class a_2 {
    public static final int[] a = {android.R.attr.theme, 2130904198};
    public static final int[] b = {2130903828};

    // wraps the context in the overlay theme named by the attributes, unless it already uses it
    public static Context a(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, b, defStyleAttr, defStyleRes);
        // A result of 0 means no overlay is set, so the original context is returned unchanged.
        int resourceId = obtainStyledAttributes.getResourceId(0, 0);
        obtainStyledAttributes.recycle();
        boolean alreadyWrapped = (context instanceof c_2) && ((c_2) context).a == resourceId;
        if (resourceId == 0 || alreadyWrapped) {
            return context;
        }
        c_2 contextThemeWrapper = new c_2(context, resourceId);
        // This read passes no default style, so only the attribute set and the context's theme
        // supply these two values.
        TypedArray obtainStyledAttributes2 = context.obtainStyledAttributes(attributeSet, a);
        int resourceId2 = obtainStyledAttributes2.getResourceId(0, 0);
        int resourceId3 = obtainStyledAttributes2.getResourceId(1, 0);
        obtainStyledAttributes2.recycle();
        // android:theme wins, and the second attribute in a is only a fallback: theme 0 with the
        // second nonzero applies the second.
        if (resourceId2 == 0) {
            resourceId2 = resourceId3;
        }
        if (resourceId2 != 0) {
            // Passing true forces the style's values to override any already present in the
            // wrapper's theme.
            contextThemeWrapper.getTheme().applyStyle(resourceId2, true);
        }
        return contextThemeWrapper;
    }
}
