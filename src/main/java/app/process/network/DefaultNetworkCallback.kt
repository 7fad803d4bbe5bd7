/*
 * Extension that forwards the callback to registerDefaultNetworkCallback unchanged.
 */
package app.process.network

import android.net.ConnectivityManager

inline fun ConnectivityManager.registerDefaultCallback(networkCallback: ConnectivityManager.NetworkCallback) {
    registerDefaultNetworkCallback(networkCallback);
}
