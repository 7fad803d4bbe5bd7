/*
 * Stand-in for the performance library's metric message for a trace's metric: the trace's name.
 */
package perfmetrics;

public final class TraceData {
    public final String name;

    public TraceData(String name) {
        this.name = name;
    }
}
