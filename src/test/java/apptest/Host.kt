package apptest

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import app.api.ApiProvider
import app.fragments.MainFragment
import app.vpn.ConnectionLevel
import app.vpn.VpnStatus
import com.unblock.proxy.turbo.vpn.master.data.db.AppDB
import com.unblock.proxy.turbo.vpn.master.services.VPNService
import connection.ConnectionStatusHolder
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/**
 * The host's part that Robolectric leaves out: VPNService is created, binding to it hands out its
 * binder, and started service intents reach its onStartCommand. Also resets the app's static
 * state, which outlives a test in Robolectric's sandbox.
 */
object Host {
    lateinit var service: ServiceController<VPNService>

    fun install(app: Application) {
        MainFragment.durationTimer?.cancel()
        MainFragment.timerRunning = 0
        MainFragment.connectedSeconds = 0
        VpnStatus.stateListeners.clear()
        VpnStatus.byteListeners.clear()
        VpnStatus.updateState("", "", 0, ConnectionLevel.LEVEL_DISCONNECTED)
        ConnectionStatusHolder.currentStatus = null
        ApiProvider.instance = null
        AppDB::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val intent = Intent(app, VPNService::class.java)
        service = Robolectric.buildService(VPNService::class.java, intent).create()
        // As on a device: the connection is handed over at once, and unbinding reports no
        // disconnection.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true)
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false)
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, VPNService::class.java), service.get().onBind(intent)
        )
    }

    /** Hands the started service intents on, then runs what the main looper has queued. */
    fun deliver(app: Application, until: () -> Boolean = { true }) {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            service.withIntent(intent).startCommand(0, 1)
        }
        idle(until)
    }

    /** Runs the main looper until background work it waits for has posted its results. */
    fun idle(until: () -> Boolean = { true }) {
        val end = System.currentTimeMillis() + 5000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
    }
}
