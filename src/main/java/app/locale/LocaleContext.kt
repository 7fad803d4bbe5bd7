package app.locale

import android.content.Context
import android.content.res.Configuration
import app.utils.AppPrefs
import java.util.Locale

/**
 * Wraps contexts so that they use the language chosen in AppPrefs; without a choice the context is
 * returned as it is, with the device's locale, and so is a context that already uses the chosen
 * language.
 */
object LocaleContext {
    fun wrap(context: Context): Context {
        val language = AppPrefs.chosenLanguage(context) ?: return context
        val locale = Locale(language)
        Locale.setDefault(locale)
        if (context.resources.configuration.locales[0].language == locale.language) return context
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        config.setLayoutDirection(locale)
        return context.createConfigurationContext(config)
    }
}
