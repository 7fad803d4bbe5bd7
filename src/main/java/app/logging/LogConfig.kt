package app.logging

/**
 * How log lines are written: whether the tag is put before each message.
 */
class LogConfig(val includeTag: Boolean) {
    class Builder {
        var includeTag = true

        fun build() = LogConfig(includeTag)

        companion object {
            val defaults = Builder().build()
        }
    }
}
