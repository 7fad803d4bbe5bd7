package connection

/**
 * The last outcome the VPN service reported; null before the first.
 */
object ConnectionStatusHolder {
    @JvmField
    @Volatile
    var currentStatus: ConnectionStatus? = null
}
