/*
 * Stand-in for the VPN protocol engine, which is not part of this source and is not rebuilt here.
 * It opens no interface and moves no packets, so it reports no traffic: it only brings the tunnel
 * "up" and "down" through the service's own state calls, asynchronously on the main thread, as
 * the engine's callbacks would arrive.
 */
package tunnel

import android.os.Handler
import android.os.Looper

class TunnelEngine(private val listener: Listener) {

    /** The service's state calls. */
    interface Listener {
        fun onTunnelUp()
        fun onTunnelDown()
    }

    private val handler = Handler(Looper.getMainLooper())

    fun start(host: String?) {
        handler.post { listener.onTunnelUp() }
    }

    fun stop() {
        handler.post { listener.onTunnelDown() }
    }
}
