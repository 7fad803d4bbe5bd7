/*
 * Base application that wraps its base and application contexts with LocaleContext and runs
 * startup tasks in onCreate. It publishes itself and a television flag through the companion
 * object and schedules a one-time cache cleanup job under a unique name. When debugLogging is
 * true, it also sends Timber output to a log file under the app's external files directory.
 * Finally it creates the notification channel on API 26 and up, and clears the VPN notification
 * when the VPN is not running.
 */
package ui.base

import android.annotation.SuppressLint
import android.app.Application
import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.multidex.MultiDex
import app.utils.NotificationHelper
import app.locale.LocaleContext
import app.vpn.VpnStatus
import com.unblock.proxy.turbo.vpn.master.services.VPNService
import app.filewalk.CacheCleanupWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.logging.LogConfig
import app.logging.FileTree
import timber.log.Timber
import java.io.File
import java.util.logging.FileHandler
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.Logger

abstract class BaseApplication<T: BaseActivity<*>> : android.app.Application() {
    companion object {
        /**
         * Stays false until onCreate checks the UI mode.
         */
        var isTelevision: Boolean = false

        @SuppressLint("StaticFieldLeak")
        var instance: Application? = null
    }

    protected val debugLogging = false

    protected val holder = DependencyHolder(6)

    final override fun attachBaseContext(baseContext: Context) {
        super.attachBaseContext(LocaleContext.wrap(baseContext))

        // Runs after the base context is attached, because MultiDex needs the application's
        // context to load its extra dex files.
        MultiDex.install(this)
    }

    final override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        LocaleContext.wrap(this)
    }

    override fun onCreate() {
        super.onCreate()
        instance = this

        // False when UiModeManager is unavailable; true only when the current mode type is
        // television.
        isTelevision = ContextCompat.getSystemService(
            this, UiModeManager::class.java)?.let {
            it.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
        } ?: false

        // schedule the cache cleanup work
        val workManager = WorkManager.getInstance(this)
        val request = OneTimeWorkRequest.Builder(CacheCleanupWorker::class.java).build()
        // With KEEP, a pending or running "clean_cache" job is left alone and this request is
        // dropped, so repeated launches do not stack cleanups.
        workManager.enqueueUniqueWork("clean_cache", ExistingWorkPolicy.KEEP, listOf(request))

        // file logging, when enabled
        if(debugLogging) {
            val logsDir = File(getExternalFilesDir(null), "logs")
            if(!logsDir.exists()) {
                logsDir.mkdir()
            }

            // join the directory and the file name with a single separator
            val builder = StringBuilder()
            // Joins the parts with exactly one "/", and endsWithSlash tracks whether the previous
            // part ended with one; "/x/logs" plus "zvpn.log" gives "/x/logs/zvpn.log", and
            // "/x/logs/" plus "/zvpn.log" also gives "/x/logs/zvpn.log".
            var endsWithSlash = false
            for (part in arrayOf(logsDir.absolutePath, "zvpn.log")) {
                // Strips spaces and control characters (every char up to ' ') from both ends, and
                // empty segments after the first are skipped.
                val segment = part.trim { it <= ' ' }
                if (builder.isEmpty()) {
                    builder.append(segment)
                } else {
                    if (segment.isEmpty()) {
                        continue
                    }
                    if (endsWithSlash) {
                        if (segment.startsWith("/")) {
                            if (segment.length > 1) {
                                builder.append(segment.substring(1))
                            }
                        } else {
                            builder.append(segment)
                        }
                    } else if (segment.startsWith("/")) {
                        builder.append(segment)
                    } else {
                        builder.append("/")
                        builder.append(segment)
                    }
                }
                endsWithSlash = segment.endsWith("/")
            }
            val logFile = builder.toString()

            val logger: Logger = FileTree.FileLogger()
            logger.level = Level.ALL
            if (logger.handlers.isEmpty()) {
                // A handler is added only if the logger has none, so one logger never gets a
                // second handler; the log file is capped at 1000000 bytes, rotation uses one file,
                // and new runs append to it.
                val handler: Handler = FileHandler(logFile, 1000000, 1, true)
                handler.formatter = FileTree.LogFormatter()
                logger.addHandler(handler)
            } else {
                logger.handlers[0] as FileHandler
            }

            // The tree takes messages at Log.DEBUG and above and writes them through the file
            // logger.
            Timber.plant(FileTree(logger, logFile, Log.DEBUG, LogConfig.Builder.defaults))
        }

        // Notification channels exist only from API 26, so older versions skip this step.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.createChannel(this)
        }

        if(!VpnStatus.isRunning()) {
            // Removes a VPN notification that is still showing while VpnStatus reports the VPN as
            // not running.
            NotificationManagerCompat.from(this).cancel(VPNService.NOTIFICATION_ID)
        }
    }

    final override fun getApplicationContext(): Context {
        // Callers of applicationContext also get the locale-wrapped context, matching the base
        // context set in attachBaseContext.
        return LocaleContext.wrap(super.getApplicationContext())
    }
}
