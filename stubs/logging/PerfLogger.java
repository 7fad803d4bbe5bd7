/*
 * Stand-in for the performance library's AndroidLogger: the transport's logger, which nothing
 * here logs through.
 */
package logging;

public final class PerfLogger {
}
