/*
 * Resolves the app language from the "language" shared preference and builds a context whose
 * resources use that locale; it also reads the theme's primary color. applyLanguage calls
 * getLanguageCode to turn the stored code into a language tag, then passes a Locale built from it
 * to LocaleContextWrapper.wrapContext. wrapContext edits the resource configuration and, depending
 * on API level, either creates a new configuration context or updates the existing resources in
 * place.
 */
package app.media

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import android.util.TypedValue
import androidx.preference.PreferenceManager
import com.utg.prostotv.mobile.R
import java.util.Locale
import logging.Logger

object LocaleHelper {
    @JvmStatic
    fun applyLanguage(context: Context?): Context? {
        return if (context != null) LocaleContextWrapper.wrapContext(context, Locale(getLanguageCode(context))) else null
    }

    @JvmStatic
    fun getLanguageCode(context: Context): String {
        // A missing preference reads as "0", which follows the system language; any unrecognised
        // value falls back to "en".
        val language = when (PreferenceManager.getDefaultSharedPreferences(context).getString("language", "0")) {
            "0" -> getSystemLanguage()
            "1" -> "uk"
            "2" -> "ru"
            "3" -> "en"
            "4" -> "bg"
            else -> "en"
        }
        Logger.log("language $language")
        return language
    }

    private fun getSystemLanguage(): String {
        // Keeps only the first two characters of the system locale's language code.
        return Resources.getSystem().configuration.locale.language.substring(0, 2)
    }

    @JvmStatic
    fun getPrimaryColor(context: Context): Int {
        val typedValue = TypedValue()
        // Passing true resolves references, so data holds the final color value rather than a
        // resource id.
        context.theme.resolveAttribute(R.attr.colorPrimary, typedValue, true)
        return typedValue.data
    }

    class LocaleContextWrapper(base: Context) : ContextWrapper(base) {
        companion object {
            fun wrapContext(c: Context, localeToSwitchTo: Locale): ContextWrapper {
                var context: Context = c
                val res = context.resources
                val configuration = res.configuration
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val localeList = LocaleList(localeToSwitchTo)
                    // This also changes the process-wide default locale list, not only this
                    // configuration.
                    LocaleList.setDefault(localeList)
                    configuration.setLocales(localeList)
                } else {
                    configuration.locale = localeToSwitchTo
                }
                // From N_MR1 a separate context carries the new configuration; below it, the
                // shared resources are updated in place and the original context is reused.
                context = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    context.createConfigurationContext(configuration)
                } else {
                    res.updateConfiguration(configuration, res.displayMetrics)
                    context
                }
                return LocaleContextWrapper(context)
            }
        }
    }
}
