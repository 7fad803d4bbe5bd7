package app.logging

import android.util.Log

/**
 * The app's logger, writing to the system log under one tag.
 */
object AppLogger {
    const val TAG = "VpnApp"

    fun log(message: String) {
        Log.d(TAG, message)
    }

    fun error(error: Throwable) {
        Log.e(TAG, error.toString(), error)
    }
}
