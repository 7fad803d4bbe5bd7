package app.vpn

/**
 * The tunnel's state and traffic, told to the registered listeners. Listener lists are guarded by
 * this class's monitor, which callers take too.
 */
object VpnStatus {
    interface StateListener {
        fun onVpnStateChanged(msg: String, state: ConnectionLevel)
    }

    interface ByteCountListener {
        fun updateByteCount(inBytes: Long, outBytes: Long, diffIn: Long, diffOut: Long)
    }

    class Traffic(val inBytes: Long, val outBytes: Long)

    class TrafficDiff(val previous: Traffic, val current: Traffic)

    class TrafficStats {
        var previous = Traffic(0, 0)
        var current = Traffic(0, 0)

        /** The latest counts against the given earlier ones, or against the counts before them. */
        fun lastDiff(since: Traffic?) = TrafficDiff(since ?: previous, current)
    }

    @JvmField
    val stateListeners = ArrayList<StateListener>()
    @JvmField
    val byteListeners = ArrayList<ByteCountListener>()
    @JvmField
    val statsHolder = TrafficStats()

    @Volatile
    var level = ConnectionLevel.LEVEL_DISCONNECTED
        private set
    private var lastState = ""

    @JvmStatic
    fun isConnected() = level == ConnectionLevel.LEVEL_CONNECTED

    @JvmStatic
    fun isActive() = isConnected() || level == ConnectionLevel.LEVEL_CONNECTING

    @JvmStatic
    fun isRunning() = isActive()

    /** Adds the listener and tells it the current state. */
    @JvmStatic
    fun register(listener: StateListener) {
        synchronized(VpnStatus::class.java) {
            if (!stateListeners.contains(listener)) stateListeners.add(listener)
            listener.onVpnStateChanged(lastState, level)
        }
    }

    @JvmStatic
    fun updateState(name: String, msg: String, resId: Int, level: ConnectionLevel) {
        synchronized(VpnStatus::class.java) {
            this.level = level
            lastState = name
            for (listener in ArrayList(stateListeners)) {
                listener.onVpnStateChanged(name, level)
            }
        }
    }

    /** New total counts from the tunnel; listeners get the totals and the change since the last. */
    @JvmStatic
    fun updateByteCount(inBytes: Long, outBytes: Long) {
        synchronized(VpnStatus::class.java) {
            statsHolder.previous = statsHolder.current
            statsHolder.current = Traffic(inBytes, outBytes)
            val diff = statsHolder.lastDiff(null)
            for (listener in ArrayList(byteListeners)) {
                listener.updateByteCount(
                    inBytes, outBytes,
                    Math.max(0, inBytes - diff.previous.inBytes),
                    Math.max(0, outBytes - diff.previous.outBytes)
                )
            }
        }
    }
}
