package app.process.network

import android.net.ConnectivityManager
import android.net.Network

/**
 * Get the active Network.
 *
 * @return The active Network, or null if no network is active.
 */
inline fun ConnectivityManager.getActiveNetwork(): Network? {
    // Null when there is no default network, such as in airplane mode.
    return this.activeNetwork
}
