/*
 * Drives the main VPN screen: it binds to VPNService while resumed, registers with VpnStatus for
 * state and byte-count callbacks, and turns connect-button taps into either a permission request
 * and service start or a disconnect. The selected Server is loaded on the IO dispatcher from saved
 * state or from the id stored in AppPrefs, then shown on the main thread by updateServerView.
 * startConnecting shows the connecting animation, button and colours, and resetConnectionUi undoes
 * them unless the service is retrying. The companion object holds the duration view, counters and
 * Timer shared across instances.
 */
package app.fragments

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.ConnectivityManager
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import android.provider.Settings
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import com.unblock.proxy.turbo.vpn.master.R
import com.unblock.proxy.turbo.vpn.master.activities.MainActivity
import com.unblock.proxy.turbo.vpn.master.data.db.AppDB
import com.unblock.proxy.turbo.vpn.master.data.models.Server
import com.unblock.proxy.turbo.vpn.master.services.VPNService
import app.anim.ResetInterpolator
import app.codec.StringDecoder
import app.databinding.FragmentMainBinding
import app.logging.AppLogger
import app.utils.AppPrefs
import app.utils.ByteFormatter
import app.utils.ServerRefresher
import ui.base.BaseFragment
import app.vpn.VpnStatus
import app.vpn.ConnectionLevel
import app.vpn.BaseVpnService
import invalidation.TaskRunnable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Timer

/**
 * Implements the VpnStatus listener interfaces so the fragment can sit in VpnStatus's listener
 * lists, and the VPNService callback interfaces whose slots onServiceDisconnected clears.
 */
class MainFragment : BaseFragment<MainActivity, FragmentMainBinding>(), VpnStatus.StateListener, VpnStatus.ByteCountListener, VPNService.VpnDialogListener, BaseVpnService.UiCallback, BaseVpnService.PasswordPrompt {

    /**
     * Set from the LocalBinder in onServiceConnected and nulled in onServiceDisconnected; it is
     * null before the first bind, which is why most calls on it use safe calls.
     */
    @JvmField
    var vpnService: VPNService? = null
    /**
     * Records whether onResume bound the service, so onPause unbinds only after a matching bind.
     */
    private var serviceBound = false
    private val screenTag = StringDecoder.decode(-159557901747427L)

    /**
     * Starts as Server.auto() and is replaced when onViewCreated's background load finishes or
     * updateServerView takes a server from the arguments.
     */
    private var selectedServer = Server.auto()

    /**
     * Lazy so requireContext() is only called on first use, once the fragment is attached; that
     * first use happens on the IO dispatcher in onViewCreated.
     */
    private val serverDao by lazy {
        AppDB.getInstance(requireContext()).serverDao()
    }

    /**
     * Shared by startConnecting and resetConnectionUi; startConnecting reapplies its timing and
     * repeat settings on each call, and end() in resetConnectionUi stops the infinite repeat.
     */
    @JvmField
    val connectingAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)

    /**
     * Reverses onResume: unbinds the service, then removes this fragment from both VpnStatus
     * listener lists under the VpnStatus class lock, the same lock onServiceConnected takes when
     * adding the byte listener.
     */
    override fun onPause() {
        super.onPause()
        if (serviceBound) {
            requireContext().unbindService(serviceConnection)
            serviceBound = false
        }
        synchronized(VpnStatus::class.java) {
            VpnStatus.stateListeners.remove(this)
        }
        synchronized(VpnStatus::class.java) {
            VpnStatus.byteListeners.remove(this)
        }
    }

    /**
     * Binds again on each resume; BIND_AUTO_CREATE creates the service if it is not running. When
     * disconnected or after an auth failure, the server list is refreshed on the IO dispatcher in
     * the view's lifecycle scope, so it is cancelled with the view.
     */
    override fun onResume() {
        super.onResume()
        requireContext().bindService(Intent(requireContext(), VPNService::class.java), serviceConnection, Context.BIND_AUTO_CREATE)
        serviceBound = true
        if (VpnStatus.level == ConnectionLevel.LEVEL_AUTH_FAILED || VpnStatus.level == ConnectionLevel.LEVEL_DISCONNECTED)
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                ServerRefresher.refresh(requireContext())
            }
    }

    /**
     * Registered as a property initializer because the Activity Result API requires registration
     * before the fragment reaches STARTED; the result code is passed straight to handleVpnResult.
     */
    private val vpnPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleVpnResult(result.resultCode)
        }

    /**
     * Wires the click handlers and stores the duration TextView in the companion. Saved state wins
     * over prefs; a stored id of -1, or an id the DAO cannot find, falls back to Server.auto().
     * The view update switches back to the main thread because it touches views.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        fragmentBinding.connectBtnContainer.setOnClickListener {
            connectBtnClicked()
        }
        requireView().findViewById<TextView>(R.id.connection_duration).apply {
            durationView = this
        }
        fragmentBinding.selectLocation.setOnClickListener {
            hostActivity?.showServers(selectedServer)
        }
        // Every menu item is reported as handled, with no further action.
        fragmentBinding.navigationMenu.setNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.nav_home -> {
                    true
                }

                R.id.nav_privacy -> {
                    true
                }

                else -> {
                    true
                }
            }
        }
        // The menu button finishes the host activity.
        fragmentBinding.menuBtn.setOnClickListener {
            requireActivity().finish()
        }
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val server = if (savedInstanceState != null) {
                savedInstanceState.getSerializable(StringDecoder.decode(-166889410921699L)) as Server
            } else {
                val savedServerId = AppPrefs.getPrefs().getInt(AppPrefs.KEY_SERVER_ID, -1)

                serverDao.getById(savedServerId) ?: Server.auto()
            }
            selectedServer = server
            withContext(Dispatchers.Main) {
                updateServerView()
            }
        }

    }

    /**
     * Stores the selected server under the same key onViewCreated reads, so a recreated fragment
     * restores it instead of reading prefs.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable(StringDecoder.decode(-166889410921699L), selectedServer)
    }

    private val serviceConnection = object : ServiceConnection {
        // Keeps the service reference, registers for state callbacks and shows the current totals
        // at once rather than waiting for the next byte-count callback.
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val binder = service as VPNService.LocalBinder
            vpnService = binder.service
            VpnStatus.register(this@MainFragment)
            // Reading the stats and adding the byte listener happen under the VpnStatus class
            // lock, matching the removals in onPause.
            synchronized(VpnStatus::class.java) {
                val bytecount = VpnStatus.statsHolder.lastDiff(null)


                // Deltas are clamped at 0, e.g. current inBytes 500 and previous 800 gives max(0,
                // -300) = 0.
                updateByteCount(
                    bytecount.current.inBytes,
                    bytecount.current.outBytes,
                    Math.max(0, bytecount.current.inBytes - bytecount.previous.inBytes),
                    Math.max(0, bytecount.current.outBytes - bytecount.previous.outBytes)
                )

                // The contains check keeps repeated binds from adding this fragment to
                // byteListeners twice.
                if (!VpnStatus.byteListeners.contains(this@MainFragment))
                    VpnStatus.byteListeners.add(this@MainFragment)
            }
        }

        // Clears the callbacks the service holds so it keeps no reference to this fragment;
        // Android calls this when the connection to the service is lost, not on unbindService.
        override fun onServiceDisconnected(arg0: ComponentName) {
            vpnService!!.listener = null
            vpnService!!.uiCallback = null
            vpnService!!.passwordPrompt = null
            vpnService = null

        }


    }


    /**
     * Posts the update to the main dispatcher so callers on any thread can invoke it; both labels
     * show the running totals formatted by ByteFormatter with the fragment's resources.
     */
    override fun updateByteCount(inBytes: Long, outBytes: Long, diffIn: Long, diffOut: Long) {
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            fragmentBinding.apply {
                this.downloadSpeedTv.text = getString(R.string.data_down, ByteFormatter.format(inBytes, resources))
                uploadSpeedTv.text = getString(R.string.data_up, ByteFormatter.format(outBytes, resources))
            }
        }
    }



    /**
     * Callbacks arriving while the fragment is not added are dropped; otherwise a TaskRunnable
     * carrying the message runs on the host activity's UI thread.
     */
    override fun onVpnStateChanged(msg: String, state: ConnectionLevel) {
        if (isAdded) {
            (host as MainActivity?)?.runOnUiThread(TaskRunnable(msg, this, 8))
        }

    }

    /**
     * Returns the tag decoded once when the fragment is constructed.
     */
    override fun describe(): String = screenTag

    override fun getCode(): Int = R.string.app_name

    /**
     * Inflated without a parent view; fragmentBinding below is a typed alias for the base class's
     * binding.
     */
    override fun createBinding() = FragmentMainBinding.inflate(requireActivity().layoutInflater)
    private val fragmentBinding: FragmentMainBinding get() = binding


    /**
     * A tap starts a connection only when the level is disconnected or auth-failed and no retry is
     * under way; every other case falls through to disconnectVpn. Example: level disconnected with
     * retrying true skips the connect branch and disconnects.
     */
    fun connectBtnClicked() {

        AppLogger.log("connectBtnClicked " + VpnStatus.level + " " + vpnService?.retrying)

        if (
            VpnStatus.level == ConnectionLevel.LEVEL_AUTH_FAILED ||
            VpnStatus.level == ConnectionLevel.LEVEL_DISCONNECTED
        ) {
            if (vpnService?.retrying != true) {
                val context = requireContext()
                // Only an available and connected active network counts as online
                val connected = try {
                    val manager = ContextCompat.getSystemService(context, ConnectivityManager::class.java)
                    val info = manager?.activeNetworkInfo
                    info != null && info.isAvailable && info.isConnected
                } catch (e: Exception) {
                    false
                }

                if (!connected) {
                    AppLogger.log(StringDecoder.decode(-158823462339811L))
                    Toast.makeText(requireContext(), R.string.log_no_internet, Toast.LENGTH_SHORT)
                        .show()
                    return
                }
                // The first-connect flag is written only once; later taps read false and skip the
                // write.
                if (AppPrefs.getPrefs().getBoolean(AppPrefs.KEY_FIRST_CONNECT, true)) {
                    AppPrefs.getPrefs().edit().putBoolean(AppPrefs.KEY_FIRST_CONNECT, false)
                        .apply()
                }
                // The connecting UI is shown before the permission check, so it stays visible
                // while the system dialog is open.
                startConnecting(0)
                // prepare returns null when the app already holds VPN permission; then the result
                // is treated as granted directly, otherwise the system dialog is launched and its
                // result arrives through vpnPermissionLauncher.
                val intent = VpnService.prepare(requireContext())
                val permissionRequested = if (intent != null) {
                    vpnPermissionLauncher.launch(intent)
                    true
                } else {
                    false
                }
                if (permissionRequested) {
                    // Publishes a waiting-for-user-input level while the system permission dialog
                    // is showing.
                    VpnStatus.updateState(
                        StringDecoder.decode(-158660253582563L),
                        StringDecoder.decode(-166717612229859L),
                        R.string.state_user_vpn_permission,
                        ConnectionLevel.LEVEL_WAITING_FOR_USER_INPUT
                    )
                } else {
                    handleVpnResult(Activity.RESULT_OK)
                }
                return
            }
        }
        AppLogger.log(StringDecoder.decode(-158557174367459L))

        disconnectVpn()

    }

    /**
     * Takes both the launcher's result code and the direct RESULT_OK from connectBtnClicked; any
     * other code does nothing.
     */
    fun handleVpnResult(result: Int) {
        when (result) {

            Activity.RESULT_OK -> {
                val context = requireContext()
                val server = selectedServer
                // The service is started only when VpnStatus is not already active, with the
                // selected server's id as an extra. From Android O, startForegroundService is
                // used, which obliges the service to call startForeground soon after starting; a
                // failure to start is only printed.
                if (!VpnStatus.isActive()) {
                    AppLogger.log(StringDecoder.decode(-158986671097059L))
                    val intent = Intent(context, VPNService::class.java).apply {
                        action = StringDecoder.decode(-159325973513443L)
                        putExtra(StringDecoder.decode(-159368923186403L), server.id)
                    }
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(intent)
                        } else {
                            context.startService(intent)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            // Cancelling the permission dialog sets the disconnected level, then shows a
            // non-cancelable dialog whose only button opens the system VPN settings.
            Activity.RESULT_CANCELED -> {
                VpnStatus.updateState(
                    StringDecoder.decode(-159175649658083L),
                    StringDecoder.decode(-158479864956131L),
                    R.string.state_user_vpn_permission_cancelled,
                    ConnectionLevel.LEVEL_DISCONNECTED
                )
                val context = requireContext()
                AlertDialog.Builder(context).apply {
                    setMessage(R.string.nought_alwayson_warning)
                    setPositiveButton(R.string.open_settings) { _, _ ->
                        context.startActivity(Intent(Settings.ACTION_VPN_SETTINGS))
                    }
                    setNegativeButton(null, null)
                    setCancelable(false)
                }.show()
            }
        }
    }

    /**
     * Writes the shown server back into selectedServer, so a server passed in arguments becomes
     * the selection.
     */
    fun updateServerView() {
        // A server passed in arguments overrides the one from saved state or prefs; without one
        // the selected server is shown.
        val serverObj = arguments?.get(StringDecoder.decode(-166215101056227L)) as Server? ?: selectedServer

        serverObj?.let {
            selectedServer = it

            fragmentBinding.apply {
                val locationDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_location, null)
                countryFlagIv.setImageDrawable(
                    if (locationDrawable != null)
                        selectedServer.getFlagDrawable(requireContext(), locationDrawable)
                    else null
                )
                countryName.text = selectedServer.getLocationName(requireContext())
                serverIp.text = selectedServer.ip
                selectedServer.city.toBoolean()

            }

        }

        // The flag is removed from arguments before the dialog appears, so a later call does not
        // show it again; OK disconnects and there is no cancel button.
        if (VpnStatus.isActive() && arguments?.getBoolean(StringDecoder.decode(-166288115500259L), false) == true) {
            arguments?.remove(StringDecoder.decode(-166288115500259L))
            AlertDialog.Builder(requireContext()).apply {
                setTitle(R.string.disconnect_alert_title)
                setMessage(R.string.apps_using_change_disconnect_alert_message)
                setCancelable(false)
                setPositiveButton(android.R.string.ok) { _, _ -> disconnectVpn() }
                setNegativeButton(null, null)
            }.show()
        }

    }

    /**
     * retrying is cleared first because resetConnectionUi returns early while the service is
     * retrying; a RemoteException from stopVpn is logged rather than thrown.
     */
    fun disconnectVpn() {
        vpnService?.retrying = false
        resetConnectionUi()
        try {
            vpnService?.stopVpn()
        } catch (e: RemoteException) {
            AppLogger.error(e)
        }
    }

    /**
     * Ends the animation, resets the speed, state and duration texts, zeroes the shared counters
     * and cancels the shared Timer, then restores the connect button image and colour.
     */
    fun resetConnectionUi() {

        if (vpnService?.retrying == true) return

        // ⏹ Stop animation
        connectingAnimator.end()
        fragmentBinding.connectingAnimationView.visibility = View.GONE

        // 🔄 Reset state text
        fragmentBinding.downloadSpeedTv.text = StringDecoder.decode(-165553676092643L)
        fragmentBinding.uploadSpeedTv.text = StringDecoder.decode(-165570855961827L)
        connectedSeconds = 0
        timerRunning = 0
        fragmentBinding.connectionDuration.text = StringDecoder.decode(-165588035831011L)
        durationTimer?.cancel()
        fragmentBinding.vpnState.text = StringDecoder.decode(-165691115046115L)

        fragmentBinding.apply {
            connectingAnimationView.visibility = View.GONE
            connectBtn.setImageResource(R.drawable.ic_connect_btn)
            vpnState.setTextColor(requireContext().getColor(R.color.connect_color))
            connectionDuration.text = StringDecoder.decode(-165751244588259L)
            connectedSeconds = 0
            timerRunning = 0
            connectionDuration.text = StringDecoder.decode(-165515021386979L)
            durationTimer?.cancel()
        }

    }


    /**
     * Sets the animator to play 0 to 1 and back over 1000 ms each way without end. tryNo 0 picks
     * the connecting string; any other value picks the retry string with tryNo and
     * AppPrefs.getMaxRetries().
     */
    fun startConnecting(tryNo: Int) {
        connectingAnimator.duration = 1000L
        connectingAnimator.repeatMode = ValueAnimator.REVERSE
        connectingAnimator.repeatCount = ValueAnimator.INFINITE


        val msg = when (tryNo) {
            0 -> getString(R.string.connecting)
            else -> getString(R.string.retrying_count, tryNo, AppPrefs.getMaxRetries())
        }
        fragmentBinding.apply {
            vpnState.text = StringDecoder.decode(-165081229690083L)
            vpnState.text = StringDecoder.decode(-165901568443619L)
            connectingAnimationView.visibility = View.VISIBLE
            connectBtn.setImageResource(R.drawable.ic_connecting_btn)
            vpnState.setTextColor(requireContext().getColor(R.color.connecting_color))
        }


        // Each call adds a new ResetAnimationListener, which acts when resetConnectionUi calls
        // end().
        connectingAnimator.addListener(ResetAnimationListener())
        connectingAnimator.start()
    }

    /**
     * Shared by every instance; resetConnectionUi zeroes the counters and cancels durationTimer,
     * and onViewCreated sets durationView.
     */
    companion object {
        @JvmField
        var timerRunning = 0
        var connectedSeconds = 0
        lateinit var durationView: TextView
        var durationTimer: Timer? = null
    }

    // Helper Listener
    class ResetAnimationListener : AnimatorListenerAdapter() {
        /**
         * Removes itself before restarting, so the restart's own end does not restart it again;
         * the restart runs with zero duration under ResetInterpolator.
         */
        override fun onAnimationEnd(animation: Animator) {
            animation.removeListener(this)
            animation.duration = 0L
            animation.interpolator = ResetInterpolator()
            animation.start()
        }
    }

}
