package theme;

import android.content.Context;
import android.util.TypedValue;

/**
 * Colours the current theme defines through attributes.
 */
public class ThemeColors {

    /**
     * The colour the theme gives attr (e.g. R.attr.plans_button_color).
     */
    public static int getColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }
}
