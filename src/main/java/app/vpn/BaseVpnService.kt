package app.vpn

import android.net.VpnService

/**
 * The platform VPN service with the callback types a screen hands to it while it is bound.
 */
abstract class BaseVpnService : VpnService() {
    /** A screen that shows the tunnel. */
    interface UiCallback

    /** A screen that can ask the user for credentials. */
    interface PasswordPrompt
}
