package com.unblock.proxy.turbo.vpn.master

import androidx.work.Configuration
import com.unblock.proxy.turbo.vpn.master.activities.MainActivity
import ui.base.BaseApplication

/**
 * The application. WorkManager initialises on demand from the configuration it provides.
 */
class VpnApplication : BaseApplication<MainActivity>(), Configuration.Provider {
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()
}
