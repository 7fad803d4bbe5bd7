package connection

/**
 * The tunnel's outcome as the main screen shows it. Declared in the order of the main screen's
 * cases: connected, the two that reset the screen, then the two failures with their own notice.
 */
enum class ConnectionStatus {
    CONNECTED,
    DISCONNECTED,
    FAILED,
    AUTH_FAILED,
    CERTIFICATE_OUTDATED
}
