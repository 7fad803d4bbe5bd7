/*
 * Sends Timber's log lines to a java.util.logging Logger, whose handler writes the log file.
 * Timber asks isLoggable first, so log only receives priorities at or above minPriority. log maps
 * Android priorities to logging levels, and LogFormatter turns each record into one text line,
 * adding a stack trace when there is one.
 */
package app.logging

import android.util.Log
import java.util.Date
import java.util.logging.Formatter
import java.util.logging.Level
import java.util.logging.LogRecord
import java.util.logging.Logger
import timber.log.Timber

/**
 * The Timber tree that writes every line from minPriority up to a java.util.logging logger, whose
 * handler writes the log file.
 */
class FileTree(
    private val logger: Logger,
    val logFile: String,
    private val minPriority: Int,
    private val config: LogConfig
) : Timber.Tree() {

    override fun isLoggable(tag: String?, priority: Int) = priority >= minPriority

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // For example, Log.ERROR and Log.ASSERT both become SEVERE, while Log.VERBOSE and
        // Log.DEBUG both fall to FINE.
        val level = when {
            priority >= Log.ERROR -> Level.SEVERE
            priority == Log.WARN -> Level.WARNING
            priority == Log.INFO -> Level.INFO
            else -> Level.FINE
        }
        // The tag goes before the message only when the config asks for it and Timber supplied
        // one. Otherwise the bare message is logged.
        logger.log(level, if (config.includeTag && tag != null) "$tag: $message" else message, t)
    }

    class FileLogger : Logger("app.file", null)

    class LogFormatter : Formatter() {
        override fun format(record: LogRecord): String {
            // A record without a throwable adds nothing, so that entry stays on a single line.
            val thrown = record.thrown?.let { "\n" + Log.getStackTraceString(it) } ?: ""
            return "${Date(record.millis)} ${record.level} ${formatMessage(record)}$thrown\n"
        }
    }
}
