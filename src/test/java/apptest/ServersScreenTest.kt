package apptest

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.fragments.MainFragment
import app.fragments.ServersFragment
import app.utils.AppPrefs
import app.vpn.VpnStatus
import com.unblock.proxy.turbo.vpn.master.R
import com.unblock.proxy.turbo.vpn.master.activities.MainActivity
import com.unblock.proxy.turbo.vpn.master.data.db.AppDB
import com.unblock.proxy.turbo.vpn.master.data.models.Server
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import kotlinx.coroutines.runBlocking
import servers.ServersAdapter
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class ServersScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity
    private val dao get() = AppDB.getInstance(app).serverDao()
    private val shown get() = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)!!

    @Before
    fun open() {
        Host.install(app)
        dao.replaceAll(listOf(Server(1, "127.0.0.1", "Dallas", "US"), Server(2, "[no-such-host", "Berlin", "DE")))
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Host.idle()
    }

    private fun openServers(): RecyclerView {
        (shown as MainFragment).binding.selectLocation.performClick()
        // Idles until the adapter has three rows: an Auto row plus the two stored servers.
        Host.idle { (shown as? ServersFragment)?.binding?.countriesRv?.adapter?.itemCount == 3 }
        return (shown as ServersFragment).binding.countriesRv
    }

    /**
     * The row must already be laid out for its holder to be found; its country name is the text
     * compared.
     */
    private fun rowText(list: RecyclerView, position: Int) =
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(R.id.country_name)!!.text.toString()

    @Test
    fun listsAutoFirstThenStoredServersAndStoresTheirPings() {
        val list = openServers()
        assertEquals(listOf("Auto", "United States", "Germany"), (0..2).map { rowText(list, it) })
        // Pings run in the background and are written to the database: the unparsable host is
        // expected to store -1 and the local host a value of zero or more.
        Host.idle { dao.getById(2)!!.ping == -1L && dao.getById(1)!!.ping >= 0 }
        assertTrue(dao.getById(1)!!.ping >= 0)
        assertEquals(-1L, dao.getById(2)!!.ping)
    }

    @Test
    fun hostThatDoesNotAnswerGetsNoPing() {
        val silent = Server(3, "240.0.0.1", "Nowhere", "NO", ping = 0)
        // pingServers runs on its own thread while the test keeps idling the main looper, so
        // anything it posts there can run; the loop ends once the thread does.
        val pinging = thread { runBlocking { ServersAdapter(app, activity) {}.pingServers(listOf(silent), app) } }
        while (pinging.isAlive) Host.idle { !pinging.isAlive }
        assertEquals(-1L, silent.ping)
    }

    @Test
    fun clickStoresTheServerAndReturnsToTheMainScreenShowingIt() {
        val list = openServers()
        // Position 2 is server id 2, since position 0 is the Auto row.
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        Host.idle { (shown as? MainFragment)?.view != null }
        assertEquals(2, AppPrefs.getPrefs().getInt(AppPrefs.KEY_SERVER_ID, -1))
        val binding = (shown as MainFragment).binding
        Host.idle { binding.countryName.text.toString() == "Germany" }
        assertEquals("Germany", binding.countryName.text.toString())
        // The address is shown as stored, even though it cannot be parsed.
        assertEquals("[no-such-host", binding.serverIp.text.toString())
    }

    @Test
    fun anotherServerWhileConnectedAsksToDisconnect() {
        (shown as MainFragment).binding.connectBtnContainer.performClick()
        shadowOf(activity).nextStartedActivityForResult?.let {
            shadowOf(activity).receiveResult(it.intent, Activity.RESULT_OK, null)
        }
        Host.deliver(app) { VpnStatus.isConnected() }
        // Choosing a server while connected is expected to raise a dialog asking to disconnect;
        // confirming it must leave the VPN inactive.
        openServers().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        Host.idle { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(
            app.getString(R.string.apps_using_change_disconnect_alert_message),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        )
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Host.idle()
        assertTrue(!VpnStatus.isActive())
    }
}
