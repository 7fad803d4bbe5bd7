package com.unblock.proxy.turbo.vpn.master.activities

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.codec.StringDecoder
import app.fragments.MainFragment
import app.fragments.ServersFragment
import app.vpn.VpnStatus
import com.unblock.proxy.turbo.vpn.master.R
import com.unblock.proxy.turbo.vpn.master.data.models.Server
import com.unblock.proxy.turbo.vpn.master.databinding.ActivityMainBinding
import ui.base.SimpleBaseActivity

/**
 * The launcher activity: the main screen, and the servers screen opened from it.
 */
class MainActivity : SimpleBaseActivity<ActivityMainBinding>() {

    override fun createBinding() = ActivityMainBinding.inflate(layoutInflater)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) show(MainFragment())
    }

    /** Opens the servers screen with the current server. */
    fun showServers(current: Server) {
        show(ServersFragment().apply {
            arguments = Bundle().apply { putSerializable("connected_server", current) }
        })
    }

    /**
     * Shows the main screen with the chosen server; when it changed while a tunnel is active, the
     * main screen asks to disconnect.
     */
    fun onServerSelected(args: Bundle, changed: Boolean) {
        val mainArgs = Bundle()
        mainArgs.putSerializable(StringDecoder.decode(-166215101056227L), args.getSerializable("connected_server"))
        if (changed && VpnStatus.isActive()) {
            mainArgs.putBoolean(StringDecoder.decode(-166288115500259L), true)
        }
        show(MainFragment().apply { arguments = mainArgs })
    }

    /** From the servers screen, back goes to the main screen. */
    override fun onBackPressed() {
        if (supportFragmentManager.findFragmentById(R.id.fragment_container) is ServersFragment) {
            show(MainFragment())
        } else {
            super.onBackPressed()
        }
    }

    private fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
    }
}
