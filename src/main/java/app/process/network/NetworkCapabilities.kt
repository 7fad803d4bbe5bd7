package app.process.network

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

/**
 * Get NetworkCapabilities for a Network.
 *
 * @param network The Network to query.
 * @return The NetworkCapabilities for the given Network, or null if not available.
 */
inline fun ConnectivityManager.getCapabilities(network: Network?): NetworkCapabilities?{
    // Returns null when the network is unknown or already lost, so callers must handle it.
    return getNetworkCapabilities(network);
}

inline fun NetworkCapabilities.hasCapability(capability:Int): Boolean {
    // The member function wins over this extension, so this calls the platform method and does not
    // recurse.
    return hasCapability(capability);
}

inline fun ConnectivityManager.unregisterCallback(networkCallback: ConnectivityManager.NetworkCallback) {
    unregisterNetworkCallback(networkCallback);
}
