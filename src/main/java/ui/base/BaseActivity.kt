/*
 * Base activity that wraps its contexts and delegate for locale handling, applies the stored theme
 * mode and text direction, and shows a lazily created view binding. onCreate sets the night mode
 * and layout direction, then calls setContentView, which forces the binding to be built through
 * the subclass's createBinding. onPause stores the default locale in stateHolder, and onResume
 * recreates the activity when the default locale differs from that stored value. stateHolder also
 * caches the LocaleDelegate, so getDelegate hands out a single wrapped instance.
 */
package ui.base

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.viewbinding.ViewBinding
import app.utils.AppPrefs
import app.locale.LocaleContext
import app.locale.RtlLanguages
import app.codec.StringDecoder
import timber.log.Timber
import java.util.Locale

@Suppress("UNCHECKED_CAST")
abstract class BaseActivity<T: ViewBinding> : AppCompatActivity() {
    private val stateHolder = ActivityState(2)

    /**
     * Built on first access by the subclass's createBinding, which first happens during
     * setContentView in onCreate.
     */
    protected val binding: T by lazy { createBinding() }

    final override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleContext.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // launched from the launcher
        if (intent?.categories?.contains(Intent.CATEGORY_LAUNCHER) == true &&
            intent?.action == Intent.ACTION_MAIN) {
            Timber.d("Installing SplashScreen")
        }

        // The key and default value come from StringDecoder; "light" forces day, "dark" forces
        // night, and any other value follows the system on API 29 and up, or battery saver below
        // that.
        when(AppPrefs.getPrefs().getString(StringDecoder.decode(-169560880579811L), StringDecoder.decode(-169341837247715L))) {
            "light" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            "dark" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            else -> {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                else AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY)
            }
        }

        // Right-to-left only when the default locale's language code is in
        // RtlLanguages.languageCodes; every other language gets left-to-right.
        window.decorView.layoutDirection =
            if(RtlLanguages.languageCodes.contains(Locale.getDefault().language))
                View.LAYOUT_DIRECTION_RTL
            else View.LAYOUT_DIRECTION_LTR

        try {
            setContentView(binding.root)
        } catch (e: IllegalStateException) {
            // ignored
        }
    }

    override fun onPause() {
        super.onPause()

        // Saved here so onResume can tell whether the language was changed while this activity was
        // in the background.
        stateHolder.locale = Locale.getDefault()
    }

    final override fun onResume() {
        super.onResume()

        // A changed locale means resources and direction are stale, so the activity is rebuilt and
        // onCreate runs again with the new locale.
        if(stateHolder.locale as Locale? != Locale.getDefault()) {
            recreate()
        }
    }

    final override fun getDelegate(): AppCompatDelegate {
        val superDelegate = super.getDelegate()
        // The wrapped delegate is cached in stateHolder, so every call returns the same instance
        // and LocaleDelegate wraps the delegate only once.
        return (stateHolder.delegate as AppCompatDelegate?) ?: (LocaleDelegate(superDelegate).also {
            stateHolder.delegate = it
        })
    }

    /**
     * Contexts built for other configurations are wrapped too, so they resolve resources with the
     * same locale as the activity.
     */
    final override fun createConfigurationContext(overrideConfiguration: Configuration): Context {
        return LocaleContext.wrap(super.createConfigurationContext(overrideConfiguration))
    }

    final override fun getApplicationContext(): Context {
        return super.getApplicationContext()
    }

    protected abstract fun createBinding(): T
}
