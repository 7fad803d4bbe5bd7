package app.filewalk

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters

/**
 * The "clean_cache" work: deletes the app's cache directory with everything in it.
 */
class CacheCleanupWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result =
        if (FileDeleter.deleteRecursively(applicationContext.cacheDir)) Result.success() else Result.failure()
}
