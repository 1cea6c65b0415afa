package theme;

import android.content.Context;
import android.util.TypedValue;

import androidx.annotation.AttrRes;

/**
 * Colours given by attributes of the current theme (day and night themes set them differently).
 */
public final class ThemeColors {
    private ThemeColors() {
    }

    public static int getColor(Context context, @AttrRes int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }
}
