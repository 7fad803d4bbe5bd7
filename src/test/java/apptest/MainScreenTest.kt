/*
 * Drives the main screen through MainActivity and its MainFragment: connecting and disconnecting,
 * retries after a dropped tunnel, restoring the server after recreate, traffic counters, the
 * offline and refused-permission paths, and the failure notices. Host.install wires the VPN
 * service so that Host.deliver hands started intents to it, and set-up clears the intents started
 * while the screen opened, so each test sees only its own. The fragment and binding getters are
 * read again on each use, so they follow the activity after the controller is replaced or
 * recreated.
 */
package apptest

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import androidx.appcompat.app.AlertDialog
import app.codec.StringDecoder
import app.fragments.MainFragment
import app.vpn.ConnectionLevel
import app.vpn.VpnStatus
import com.unblock.proxy.turbo.vpn.master.R
import com.unblock.proxy.turbo.vpn.master.activities.MainActivity
import com.unblock.proxy.turbo.vpn.master.data.db.AppDB
import com.unblock.proxy.turbo.vpn.master.data.models.Server
import connection.ConnectionStatus
import app.utils.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()
    /**
     * The first fragment in the activity's manager is taken as the main screen.
     */
    private val fragment get() = activity.supportFragmentManager.fragments.first() as MainFragment
    private val binding get() = fragment.binding

    @Before
    fun open() {
        Host.install(app)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        Host.idle()
        shadowOf(app).clearStartedServices()
    }

    /** A tap on the connect button; the user grants the VPN permission when it is asked for. */
    private fun tapConnect() {
        binding.connectBtnContainer.performClick()
        // A permission request appears only when VPN preparation asks for one; the result is then
        // answered with RESULT_OK, as a user granting it.
        shadowOf(activity).nextStartedActivityForResult?.let {
            shadowOf(activity).receiveResult(it.intent, Activity.RESULT_OK, null)
        }
        // Delivers the connect intent to the service and idles until VpnStatus leaves
        // LEVEL_CONNECTING, whether or not the connection came up.
        Host.deliver(app) { VpnStatus.level != ConnectionLevel.LEVEL_CONNECTING }
    }

    /**
     * Button art is compared by the resource id its drawable was created from.
     */
    private fun buttonArt() = shadowOf(binding.connectBtn.drawable).createdFromResId

    @Test
    fun connectShowsConnectedLookAndTicksThenSecondTapResets() {
        tapConnect()
        assertTrue(VpnStatus.isConnected())
        assertEquals(R.drawable.ic_connected_btn, buttonArt())
        assertEquals(StringDecoder.decodeString(-165648165373155L), binding.vpnState.text.toString())
        // The expected text is new_ip formatted with a null argument, which is what the screen is
        // expected to show right after connecting.
        assertEquals(app.getString(R.string.new_ip, null), binding.newIpText.text.toString())
        // The duration timer ticks once a second off the main thread, so the test idles until the
        // text first leaves 00:00:00 and then expects exactly 00:00:01.
        Host.idle { binding.connectionDuration.text.toString() != "00:00:00" }
        assertEquals("00:00:01", binding.connectionDuration.text.toString())

        // A second tap while connected disconnects; timerRunning back at 0 shows the duration
        // timer was stopped too.
        tapConnect()
        assertEquals(ConnectionLevel.LEVEL_DISCONNECTED, VpnStatus.level)
        assertEquals(R.drawable.ic_connect_btn, buttonArt())
        assertEquals(0, MainFragment.timerRunning)
    }

    @Test
    fun droppedTunnelIsRetriedUpToTheMaximumThenReset() {
        tapConnect()
        val service = Host.service.get()
        // One drop sets retrying; after idling, the service is expected to be connected again with
        // the flag cleared.
        service.onTunnelDown()
        assertTrue(service.retrying)
        Host.idle()
        assertTrue(VpnStatus.isConnected())
        assertFalse(service.retrying)

        // One drop more than AppPrefs.getMaxRetries() exhausts the retries: with a maximum of 3,
        // the fourth drop gives up, and the screen resets to the connect art.
        repeat(AppPrefs.getMaxRetries() + 1) { service.onTunnelDown() }
        Host.idle()
        assertEquals(ConnectionLevel.LEVEL_DISCONNECTED, VpnStatus.level)
        assertEquals(R.drawable.ic_connect_btn, buttonArt())
    }

    @Test
    fun recreatedScreenConnectsWithTheServerFromItsSavedState() {
        // Server 7 is the stored choice when the screen is built; switching the preference to 8
        // before recreate checks that the recreated screen takes the server from its saved state
        // rather than from the preference.
        AppDB.getInstance(app).serverDao().replaceAll(listOf(Server(7, "h7", "Oslo", "NO"), Server(8, "h8", "Rome", "IT")))
        AppPrefs.getPrefs().edit().putInt(AppPrefs.KEY_SERVER_ID, 7).commit()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The sleep lets the background load from the database finish before the looper is idled;
        // the shown country name is derived from the code NO.
        Thread.sleep(500)
        Host.idle()
        assertEquals("Norway", binding.countryName.text.toString())
        assertEquals("h7", binding.serverIp.text.toString())
        AppPrefs.getPrefs().edit().putInt(AppPrefs.KEY_SERVER_ID, 8).commit()
        controller.recreate()
        Thread.sleep(500)
        tapConnect()
        assertEquals(7, Host.service.get().resolvedServer.id)
    }

    @Test
    fun trafficReachesTheScreen() {
        tapConnect()
        // 3 * 1024 bytes down is expected as "3.0 KB", while 512 bytes up stays in bytes as "512
        // B".
        VpnStatus.updateByteCount(3 * 1024, 512)
        Host.idle()
        assertEquals(app.getString(R.string.data_down, "3.0 KB"), binding.downloadSpeedTv.text.toString())
        assertEquals(app.getString(R.string.data_up, "512 B"), binding.uploadSpeedTv.text.toString())
    }

    @Test
    fun offlineShowsToastAndStartsNothing() {
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the tap must show the no-internet toast and start no service.
        shadowOf(manager).setActiveNetworkInfo(null)
        binding.connectBtnContainer.performClick()
        assertEquals(app.getString(R.string.log_no_internet), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun refusedPermissionShowsAlwaysOnWarning() {
        val prepare = Intent("android.net.vpn.PREPARE")
        // A non-null prepare intent makes the screen ask for permission and wait at
        // LEVEL_WAITING_FOR_USER_INPUT; cancelling must return to disconnected, start nothing and
        // show the always-on warning. The result is set back to null so that later tests are not
        // asked.
        ShadowVpnService.setPrepareResult(prepare)
        binding.connectBtnContainer.performClick()
        assertEquals(ConnectionLevel.LEVEL_WAITING_FOR_USER_INPUT, VpnStatus.level)
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        Host.idle()
        ShadowVpnService.setPrepareResult(null)
        assertEquals(ConnectionLevel.LEVEL_DISCONNECTED, VpnStatus.level)
        assertNull(shadowOf(app).nextStartedService)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.nought_alwayson_warning), dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun failuresShowTheirNoticeAndReset() {
        tapConnect()
        // AUTH_FAILED is expected to show a toast and reset the screen; CERTIFICATE_OUTDATED below
        // instead shows a dialog whose positive button opens the store page for the package.
        Host.service.get().onTunnelError(ConnectionStatus.AUTH_FAILED)
        Host.idle()
        assertEquals(app.getString(R.string.wrong_credentials), ShadowToast.getTextOfLatestToast())
        assertEquals(R.drawable.ic_connect_btn, buttonArt())
        assertEquals(ConnectionLevel.LEVEL_DISCONNECTED, VpnStatus.level)

        tapConnect()
        Host.service.get().onTunnelError(ConnectionStatus.CERTIFICATE_OUTDATED)
        Host.idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.certificate_outdated_update_prompt), dialog.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Host.idle()
        assertEquals("market://details?id=" + app.packageName, shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun failureReportedFromTheTunnelThreadAfterTheScreenIsGoneIsIgnored() {
        tapConnect()
        // The error is reported from another thread and the screen is destroyed before the main
        // looper runs what was posted, so the handling must find no screen and show no toast.
        thread { Host.service.get().onTunnelError(ConnectionStatus.AUTH_FAILED) }.join()
        controller.pause().stop().destroy()
        Host.idle()
        assertNull(ShadowToast.getLatestToast())
    }
}
