/*
 * Runs the VPN tunnel as a foreground service and keeps the app's shared status objects in step
 * with it. A start intent with the expected action resets the retry state, posts the ongoing
 * notification, marks the state as connecting, and resolves the server on an IO thread before
 * starting TunnelEngine with that server's address. The engine's callbacks then drive the rest.
 * onTunnelUp reports the connection. onTunnelDown reports a requested stop, restarts the tunnel up
 * to the retry limit, or gives up. onTunnelError reports the failure and stops. stopVpn takes the
 * tunnel down, tells the API, and ends the service.
 */
package com.unblock.proxy.turbo.vpn.master.services

import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.provider.Settings
import androidx.core.app.NotificationCompat
import app.api.ApiProvider
import app.codec.StringDecoder
import app.logging.AppLogger
import app.utils.AppPrefs
import app.utils.ServerRefresher
import app.vpn.BaseVpnService
import app.vpn.ConnectionLevel
import app.vpn.VpnStatus
import com.unblock.proxy.turbo.vpn.master.R
import com.unblock.proxy.turbo.vpn.master.data.db.AppDB
import com.unblock.proxy.turbo.vpn.master.data.models.Server
import connection.ConnectionStatus
import connection.ConnectionStatusHolder
import app.utils.NotificationHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import tunnel.TunnelEngine
import vpn.ConnectRunnable

/**
 * The VPN service: resolves the server to connect to, runs the tunnel in the foreground and reports
 * its state to VpnStatus, keeping ConnectionStatusHolder current first.
 */
class VPNService : BaseVpnService(), TunnelEngine.Listener {

    /**
     * Screens in the app bind with their own intent and receive this binder, from which they get
     * the service object directly.
     */
    inner class LocalBinder : Binder() {
        val service: VPNService
            get() = this@VPNService
    }

    /** A screen that shows the service's dialogs. */
    interface VpnDialogListener

    /** Logs the outcome of a connect or disconnect report. */
    class LogConnectCallback(private val service: VPNService) : Callback<Void> {
        override fun onResponse(call: Call<Void>, response: Response<Void>) {
            AppLogger.log("Report to the API: HTTP " + response.code())
        }

        override fun onFailure(call: Call<Void>, t: Throwable) {
            AppLogger.error(t)
        }
    }

    var listener: VpnDialogListener? = null
    var uiCallback: UiCallback? = null
    var passwordPrompt: PasswordPrompt? = null

    /** True while the tunnel is started again after it dropped, up to AppPrefs.getMaxRetries(). */
    @Volatile
    var retrying = false

    lateinit var resolvedServer: Server

    @JvmField
    var serverToConnect: Server? = null

    private val binder = LocalBinder()
    private val engine = TunnelEngine(this)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var requestedId = Server.AUTO_ID
    private var attempts = 0
    private var stopping = false

    /**
     * The system binds with VpnService.SERVICE_INTERFACE and must receive the platform's binder.
     * Every other bind gets the local binder instead.
     */
    override fun onBind(intent: Intent): IBinder? =
        if (intent.action == SERVICE_INTERFACE) super.onBind(intent) else binder

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // An intent with any other action, or a null intent, starts nothing.
        if (intent?.action != StringDecoder.decode(-159325973513443L)) return START_NOT_STICKY
        requestedId = intent.getIntExtra(StringDecoder.decode(-159368923186403L), Server.AUTO_ID)
        // Both counters are reset on each start, so a new connect request gets the full number of
        // retries.
        stopping = false
        attempts = 0
        // The service is promoted to the foreground before any slow work begins, so the ongoing
        // notification is shown while connecting.
        startForeground(NOTIFICATION_ID, NotificationCompat.Builder(this, NotificationHelper.CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_connected_btn)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.connecting))
            .setOngoing(true)
            .build())
        VpnStatus.updateState("CONNECTING", getString(R.string.connecting), R.string.connecting, ConnectionLevel.LEVEL_CONNECTING)
        // Runs on the main dispatcher. The database and API lookup moves to IO, and the engine is
        // then started back on the main thread.
        scope.launch {
            val server = withContext(Dispatchers.IO) { resolveServer(requestedId) }
            resolvedServer = server
            serverToConnect = server
            engine.start(server.ip)
        }
        return START_NOT_STICKY
    }

    /**
     * A stored server by id; for Auto the API's best server, and when that call fails the stored
     * server with the lowest non-negative ping. Auto itself when nothing is stored.
     */
    private suspend fun resolveServer(serverId: Int): Server {
        // A stored id returns its row at once. A missing id falls through to the Auto path, like
        // AUTO_ID itself.
        val dao = AppDB.getInstance(this).serverDao()
        if (serverId != Server.AUTO_ID) dao.getById(serverId)?.let { return it }
        val bestId = try {
            ApiProvider.factory.createApi(this).fetchBest(ServerRefresher.PLATFORM, ServerRefresher.appVersion(this), 0).body()
        } catch (e: Exception) {
            AppLogger.error(e)
            null
        }
        // If the best id is not stored, or the call failed, the lowest measured ping wins. For
        // example, pings of -1, 80 and 45 pick 45, and the -1 row is never chosen.
        val best = bestId?.let { dao.getById(it) } ?: dao.getAll().filter { it.ping >= 0 }.minByOrNull { it.ping }
        // The chosen server is marked Auto so it keeps showing as Auto. With no stored servers,
        // the tunnel starts with the Auto entry's null address.
        return best?.copy(isAuto = true) ?: Server.auto()
    }

    override fun onTunnelUp() {
        // Once a stop has been requested, a late tunnel-up event is ignored.
        if (stopping) return
        retrying = false
        attempts = 0
        report(ConnectionStatus.CONNECTED, "CONNECTED", ConnectionLevel.LEVEL_CONNECTED)
        Thread(ConnectRunnable(this, requestedId)).start()
    }

    override fun onTunnelDown() {
        // Three cases follow. After a requested stop, the drop is reported as a disconnect.
        // Otherwise the tunnel restarts while retries remain, and after that the attempt fails.
        if (stopping) {
            report(ConnectionStatus.DISCONNECTED, StringDecoder.decode(-163431962248419L), ConnectionLevel.LEVEL_DISCONNECTED)
        } else if (attempts < AppPrefs.getMaxRetries()) {
            retrying = true
            // With a limit of 3, the first three drops each restart the same server. The fourth
            // reports FAILED and stops. onTunnelUp resets the count, so the limit applies to drops
            // in a row.
            attempts++
            engine.start(resolvedServer.ip)
        } else {
            retrying = false
            report(ConnectionStatus.FAILED, "FAILED", ConnectionLevel.LEVEL_DISCONNECTED)
            stopVpn()
        }
    }

    /** A failure the engine reports: the screen shows its notice, and the service stops. */
    fun onTunnelError(error: ConnectionStatus) {
        // Only AUTH_FAILED gets its own level. Every other error is shown as disconnected.
        retrying = false
        val level = if (error == ConnectionStatus.AUTH_FAILED) ConnectionLevel.LEVEL_AUTH_FAILED else ConnectionLevel.LEVEL_DISCONNECTED
        report(error, error.name, level)
        stopVpn()
    }

    private fun report(newStatus: ConnectionStatus, name: String, level: ConnectionLevel) {
        // The holder and the ordinal are set before listeners are called, so a listener that reads
        // them sees the new status.
        ConnectionStatusHolder.currentStatus = newStatus
        status = newStatus.ordinal
        VpnStatus.updateState(name, newStatus.name, 0, level)
    }

    /** Takes the tunnel down, reports the disconnect (failures are logged) and stops the service. */
    fun stopVpn() {
        // Setting stopping first makes any later tunnel-down event report a disconnect instead of
        // retrying, and makes any tunnel-up event be ignored.
        stopping = true
        retrying = false
        engine.stop()
        // The disconnect is reported only once a server has been resolved. Reading the lateinit
        // property earlier would throw.
        if (::resolvedServer.isInitialized) {
            try {
                val deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: ""
                ApiProvider.factory.createApi(this).logDisconnect(resolvedServer.id, deviceId).enqueue(LogConnectCallback(this))
            } catch (e: Exception) {
                AppLogger.error(e)
            }
        }
        // The ongoing notification is removed together with the foreground state.
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    override fun onDestroy() {
        // Cancelling the scope stops a server resolution still in flight, so it cannot start the
        // engine after the service is gone.
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        /**
         * The id of the ongoing notification that startForeground posts.
         */
        const val NOTIFICATION_ID = 6

        /** The ordinal of the last ConnectionStatus reported. */
        @JvmField
        var status = 0
    }
}
