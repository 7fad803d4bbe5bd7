package app.process.network

import android.app.Application

object ProcessNames {

    /**
     * Reads the name of the current process.
     *
     * Summary:
     * - Utility for retrieving process name without application context.
     */
    fun readProcessName(): String {
        // Application.getProcessName is static and needs API level 28 or higher.
        return Application.getProcessName()
    }
}
