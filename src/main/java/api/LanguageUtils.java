package api;

import java.util.Locale;

public class LanguageUtils {
    /** The two-letter language the data is asked in for this locale, e.g. "uk" for uk_UA. */
    public static String languageCode(Locale locale) {
        return locale.getLanguage();
    }
}
