/*
 * Wraps an AppCompatDelegate so that the activity's base context goes through LocaleContext.wrap
 * after the wrapped delegate has built it, and passes every other delegate call straight on. The
 * wrapper keeps no state besides the delegate, so the activity and the wrapped delegate share the
 * same action bar, views, night mode and lifecycle. Order matters only in attachBaseContext2,
 * where the wrapped delegate's context comes first and LocaleContext wraps its result.
 */
package ui.base

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.util.AttributeSet
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.ForwardingDelegateBase
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.Toolbar
import app.locale.LocaleContext

/**
 * Wraps an activity's AppCompatDelegate so that the context from attachBaseContext2 goes through
 * LocaleContext; everything else is handed on to the wrapped delegate.
 */
class LocaleDelegate(private val delegate: AppCompatDelegate) : ForwardingDelegateBase() {

    /**
     * The wrapped delegate runs first so that whatever it does to the context is kept;
     * LocaleContext then wraps the returned context rather than the raw one.
     */
    override fun attachBaseContext2(context: Context): Context =
        LocaleContext.wrap(delegate.attachBaseContext2(context))

    /**
     * Property reads such as supportActionBar, menuInflater and drawerToggleDelegate are Kotlin
     * views of the wrapped delegate's getters, so each returns the delegate's current value, null
     * included.
     */
    override fun getSupportActionBar(): ActionBar? = delegate.supportActionBar
    override fun setSupportActionBar(toolbar: Toolbar?) = delegate.setSupportActionBar(toolbar)
    override fun getMenuInflater(): MenuInflater = delegate.menuInflater
    /**
     * Lifecycle callbacks reach the wrapped delegate in the order the activity makes them;
     * dropping one here would leave the delegate's action bar, content and window features out of
     * step with the activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) = delegate.onCreate(savedInstanceState)
    override fun onPostCreate(savedInstanceState: Bundle?) = delegate.onPostCreate(savedInstanceState)
    override fun onConfigurationChanged(newConfig: Configuration?) = delegate.onConfigurationChanged(newConfig)
    override fun onStart() = delegate.onStart()
    override fun onStop() = delegate.onStop()
    override fun onPostResume() = delegate.onPostResume()
    override fun setTheme(themeResId: Int) = delegate.setTheme(themeResId)
    /**
     * Views are looked up in the wrapped delegate's content, so setContentView and findViewById
     * must both go through it, as they do here.
     */
    override fun <T : View?> findViewById(id: Int): T? = delegate.findViewById(id)
    override fun setContentView(v: View?) = delegate.setContentView(v)
    override fun setContentView(resId: Int) = delegate.setContentView(resId)
    override fun setContentView(v: View?, lp: ViewGroup.LayoutParams?) = delegate.setContentView(v, lp)
    override fun addContentView(v: View?, lp: ViewGroup.LayoutParams?) = delegate.addContentView(v, lp)
    override fun setTitle(title: CharSequence?) = delegate.setTitle(title)
    override fun invalidateOptionsMenu() = delegate.invalidateOptionsMenu()
    override fun onDestroy() = delegate.onDestroy()
    override fun getDrawerToggleDelegate(): ActionBarDrawerToggle.Delegate? = delegate.drawerToggleDelegate
    override fun requestWindowFeature(featureId: Int) = delegate.requestWindowFeature(featureId)
    override fun hasWindowFeature(featureId: Int) = delegate.hasWindowFeature(featureId)
    override fun startSupportActionMode(callback: ActionMode.Callback): ActionMode? = delegate.startSupportActionMode(callback)
    override fun installViewFactory() = delegate.installViewFactory()
    /**
     * Inflation is handed on too, so the view factory that installViewFactory set up in the
     * wrapped delegate is the one that creates the views.
     */
    override fun createView(parent: View?, name: String?, context: Context, attrs: AttributeSet): View? =
        delegate.createView(parent, name, context, attrs)
    override fun setHandleNativeActionModesEnabled(enabled: Boolean) = delegate.setHandleNativeActionModesEnabled(enabled)
    override fun isHandleNativeActionModesEnabled() = delegate.isHandleNativeActionModesEnabled
    override fun onSaveInstanceState(outState: Bundle?) = delegate.onSaveInstanceState(outState)
    /**
     * Night mode stays in the wrapped delegate: applyDayNight, the setter and the getter all act
     * on it, so a mode set through this wrapper reads back unchanged.
     */
    override fun applyDayNight() = delegate.applyDayNight()
    override fun setLocalNightMode(mode: Int) = delegate.setLocalNightMode(mode)
    override fun getLocalNightMode() = delegate.localNightMode
}
