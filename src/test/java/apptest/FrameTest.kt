/*
 * Covers application and activity set-up: the recursive file deleter and the bottom-up file walk,
 * start-up cache cleaning and notification clearing, night mode from the stored setting, and
 * locale handling on pause, for right-to-left text and for a language chosen before start. The
 * default locale is saved when the test object is made and restored after each test, since several
 * tests change it. Tests that start the application drop WorkManager's static instances first, so
 * the unique "clean_cache" work belongs to this test's application.
 */
package apptest

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.view.View
import androidx.core.app.NotificationCompat
import com.unblock.proxy.turbo.vpn.master.R
import app.utils.NotificationHelper
import androidx.appcompat.app.AppCompatDelegate
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import app.codec.StringDecoder
import app.filewalk.FileDeleter
import app.filewalk.FileTree
import app.utils.AppPrefs
import com.unblock.proxy.turbo.vpn.master.VpnApplication
import com.unblock.proxy.turbo.vpn.master.activities.MainActivity
import java.io.File
import java.nio.file.Files
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FrameTest {
    private val app = RuntimeEnvironment.getApplication()
    private val locale = Locale.getDefault()

    @Before
    fun reset() = Host.install(app)

    @After
    fun restoreLocale() = Locale.setDefault(locale)

    /**
     * Five entries counting the root: root, a, a/b, a/b/c.txt and a/d.txt, so a nested directory
     * sits beside a file.
     */
    private fun tree(): File {
        val root = Files.createTempDirectory("tree").toFile()
        File(root, "a/b").mkdirs()
        File(root, "a/b/c.txt").writeText("c")
        File(root, "a/d.txt").writeText("d")
        return root
    }

    @Test
    fun fileDeleterRemovesANestedTreeAndToleratesAMissingPath() {
        val root = tree()
        assertTrue(FileDeleter.deleteRecursively(root))
        assertFalse(root.exists())
        // A path that does not exist is expected to count as deleted and return true.
        assertTrue(FileDeleter.deleteRecursively(File(root, "missing")))
    }

    @Test
    fun fileTreeWalksBottomUp() {
        val root = tree()
        // Paths are made relative to the root, so the root itself appears as the empty string.
        val order = FileTree(root).map { it.relativeTo(root).path }.toList()
        assertEquals(setOf("a/b/c.txt", "a/b", "a/d.txt", "a", ""), order.toSet())
        // The set check plus a size of 5 means each entry is visited exactly once.
        assertEquals(5, order.size)
        // Only parent and child order is fixed, children before their parents and the root last,
        // so the walk may place a/d.txt anywhere before a.
        assertTrue(order.indexOf("a/b/c.txt") < order.indexOf("a/b"))
        assertTrue(order.indexOf("a/b") < order.indexOf("a"))
        assertEquals("", order.last())
        root.deleteRecursively()
    }

    // WorkManager's instance outlives a test in the sandbox: drop it, so that a start makes one for
    // this test's application.
    private fun dropWorkManager() {
        for (name in listOf("sDelegatedInstance", "sDefaultInstance")) {
            // Both fields are static, which is why set takes null as its target.
            WorkManagerImpl::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
    }

    @Test
    fun startCleansTheCacheAndClearsTheStaleNotification() {
        dropWorkManager()
        val stale = File(app.cacheDir, "stale").apply { writeText("x") }
        val notifications = app.getSystemService(NotificationManager::class.java)!!
        // Notification id 6 is posted before onCreate, and start-up is expected to cancel it,
        // leaving none active.
        notifications.notify(6, NotificationCompat.Builder(app, NotificationHelper.CHANNEL_ID).setSmallIcon(R.drawable.ic_connect_btn).build())
        // onCreate runs again on the same application; since WorkManager was dropped, the unique
        // work queued now is the only entry and single() holds.
        app.onCreate()
        assertEquals(0, notifications.activeNotifications.size)
        fun state() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("clean_cache").get().single().state
        // The cleaning runs on WorkManager's threads, so the main looper is idled until the work
        // reports SUCCEEDED or five seconds pass, and the file is checked only after that.
        Host.idle { state() == WorkInfo.State.SUCCEEDED }
        assertEquals(WorkInfo.State.SUCCEEDED, state())
        assertFalse(stale.exists())
    }

    @Test
    fun nightModeFollowsTheStoredSetting() {
        // Each stored value is paired with the AppCompatDelegate mode it should produce, under a
        // key taken from StringDecoder.
        val key = StringDecoder.decode(-169560880579811L)
        for ((value, mode) in listOf(
            "light" to AppCompatDelegate.MODE_NIGHT_NO,
            "dark" to AppCompatDelegate.MODE_NIGHT_YES,
            "system" to AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        )) {
            AppPrefs.getPrefs().edit().putString(key, value).commit()
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
            Host.idle()
            // The value string is the assertion message, so a failure names the setting that gave
            // the wrong mode; each activity is torn down before the next value.
            assertEquals(value, mode, AppCompatDelegate.getDefaultNightMode())
            activity.pause().stop().destroy()
        }
    }

    @Test
    fun localeChangedWhilePausedRecreatesTheActivity() {
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        val first = controller.get()
        // A pause and resume with the locale unchanged must keep the same instance.
        controller.setup().pause().resume()
        assertSame(first, controller.get())
        controller.pause()
        // The locale changes while paused; on resume the activity is expected to see that it
        // differs from the locale it last ran with and recreate itself, which replaces the
        // instance the controller holds.
        Locale.setDefault(Locale.GERMAN)
        controller.resume()
        Host.idle()
        assertNotSame(first, controller.get())
    }

    @Test
    fun rtlLanguageLaysTheWindowOutRightToLeft() {
        // With Arabic as the default locale the decor view is expected to be right-to-left from
        // creation.
        Locale.setDefault(Locale("ar"))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(View.LAYOUT_DIRECTION_RTL, activity.window.decorView.layoutDirection)
    }

    @Test
    fun startWithAChosenLanguageOpensTheAppInThatLanguage() {
        // As a new process: the language is stored, then the application is attached to the
        // package's base context and becomes the package's application; WorkManager is not set up.
        AppPrefs.getPrefs(app).edit().putString(AppPrefs.KEY_LANGUAGE, "pt").commit()
        dropWorkManager()
        val started = VpnApplication()
        // Application.attach is hidden, so it is called by reflection with the sandbox's base
        // context, standing in for a new process attaching its application.
        Application::class.java.getDeclaredMethod("attach", Context::class.java)
            .apply { isAccessible = true }.invoke(started, app.baseContext)
        // The base context's package info holds the package's application; setting its
        // mApplication makes later lookups, the activity built below included, see the new
        // instance.
        val loadedApk = app.baseContext.javaClass.getDeclaredField("mPackageInfo")
            .apply { isAccessible = true }.get(app.baseContext)
        val field = loadedApk.javaClass.getDeclaredField("mApplication").apply { isAccessible = true }
        field.set(loadedApk, started)
        try {
            started.onCreate()
            // The started application's resources must carry "pt" right after onCreate, and so
            // must an activity made afterwards.
            assertEquals("pt", started.resources.configuration.locales[0].language)
            fun state() = WorkManager.getInstance(started).getWorkInfosForUniqueWork("clean_cache").get().single().state
            Host.idle { state() == WorkInfo.State.SUCCEEDED }
            assertEquals(WorkInfo.State.SUCCEEDED, state())
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            assertEquals("pt", activity.resources.configuration.locales[0].language)
        } finally {
            // The sandbox's application is put back and WorkManager dropped again even on failure,
            // so the next test does not inherit the swapped application or its work.
            field.set(loadedApk, app)
            dropWorkManager()
        }
    }
}
