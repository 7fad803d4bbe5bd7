package app.utils

import android.content.Context
import android.content.SharedPreferences
import java.util.Locale
import ui.base.BaseApplication

/**
 * The app's settings, kept in one SharedPreferences file of the running application.
 */
object AppPrefs {
    const val KEY_SERVER_ID = "server_id"
    const val KEY_FIRST_CONNECT = "first_connect"
    const val KEY_LANGUAGE = "language"

    private const val NAME = "app_prefs"
    private const val MAX_RETRIES = 3

    fun getPrefs(): SharedPreferences = getPrefs(BaseApplication.instance!!)

    fun getPrefs(context: Context): SharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    fun getMaxRetries() = MAX_RETRIES

    /** The language chosen in the settings, or null when the device's is used. */
    fun chosenLanguage(context: Context): String? = getPrefs(context).getString(KEY_LANGUAGE, null)

    /** The language that country names are shown in. */
    val countryLanguage: String
        get() = chosenLanguage(BaseApplication.instance!!) ?: Locale.getDefault().language
}
