package app.utils

import android.content.Context
import app.api.ApiProvider
import app.logging.AppLogger
import com.unblock.proxy.turbo.vpn.master.data.db.AppDB

/**
 * Fetches the server list from the API and stores it. A failed call is logged and leaves the
 * stored list as it was.
 */
object ServerRefresher {
    const val PLATFORM = "android"

    suspend fun refresh(context: Context) {
        try {
            val response = ApiProvider.factory.createApi(context).fetchServers(PLATFORM, appVersion(context))
            val servers = response.body()
            if (response.isSuccessful && servers != null) {
                AppDB.getInstance(context).serverDao().replaceAll(servers)
            } else {
                AppLogger.log("Server list refresh failed: HTTP " + response.code())
            }
        } catch (e: Exception) {
            AppLogger.error(e)
        }
    }

    fun appVersion(context: Context): Int =
        context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode.toInt()
}
