/*
 * Stand-in for the performance library's metric message for the gauges of a session: the session's id.
 */
package perfmetrics;

public final class GaugeData {
    public final String sessionId;

    public GaugeData(String sessionId) {
        this.sessionId = sessionId;
    }
}
