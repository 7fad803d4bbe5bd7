/*
 * Stand-in for the performance library's TransportManager: metrics logged to it are dispatched
 * on its executor; a plain stand-in that records what it is given and sends nothing.
 */
package transport;

import invalidation.ActionRunnable;
import invalidation.CallbackRunnable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import logging.PerfLogger;

import perfmetrics.AppState;
import perfmetrics.GaugeData;
import perfmetrics.MetricRecord;
import perfmetrics.NetworkRequestData;
import perfmetrics.TraceData;

public final class MetricTransport {
    public static final PerfLogger LOGGER = new PerfLogger();
    public final List<MetricRecord> dispatched = new ArrayList<>();
    private final Executor executor;

    public MetricTransport(Executor executor) {
        this.executor = executor;
    }

    public void log(NetworkRequestData networkRequest, AppState appState) {
        executor.execute(new ActionRunnable(this, networkRequest, appState, 2));
    }

    public void log(TraceData trace, AppState appState) {
        executor.execute(new CallbackRunnable(this, trace, appState, 2));
    }

    public void log(GaugeData gauge, AppState appState) {
        executor.execute(new CallbackRunnable(this, gauge, appState, 3));
    }

    public synchronized void dispatch(MetricRecord.Builder builder, AppState appState) {
        builder.instance.appState = appState;
        dispatched.add(builder.instance);
    }
}
