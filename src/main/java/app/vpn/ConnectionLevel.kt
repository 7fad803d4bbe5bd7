package app.vpn

/**
 * How far the tunnel has come.
 */
enum class ConnectionLevel {
    LEVEL_CONNECTED,
    LEVEL_CONNECTING,
    LEVEL_WAITING_FOR_USER_INPUT,
    LEVEL_AUTH_FAILED,
    LEVEL_DISCONNECTED
}
