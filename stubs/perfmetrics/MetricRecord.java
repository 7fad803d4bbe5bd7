/*
 * Stand-in for the performance library's PerfMetric message: one metric (a network request, a
 * trace or gauges) and the app state it was taken in.
 */
package perfmetrics;

public final class MetricRecord {
    public NetworkRequestData networkRequest;
    public TraceData trace;
    public GaugeData gauge;
    public AppState appState;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static void setNetworkRequest(MetricRecord record, NetworkRequestData networkRequest) {
        record.networkRequest = networkRequest;
    }

    public static void setTrace(MetricRecord record, TraceData trace) {
        record.trace = trace;
    }

    public static void setGauge(MetricRecord record, GaugeData gauge) {
        record.gauge = gauge;
    }

    public static final class Builder {
        public final MetricRecord instance = new MetricRecord();

        // A builder's message is never shared before it is dispatched, so there is nothing to copy.
        public void copyOnWrite() {
        }
    }
}
