/*
 * Stand-in for the performance library's GaugeManager: flushes a session's gauges to the
 * transport from its executor; it gathers no readings.
 */
package com.google.firebase.perf.session.gauges;

import invalidation.CallbackRunnable;

import java.util.concurrent.Executor;

import perfmetrics.AppState;
import perfmetrics.GaugeData;

import transport.MetricTransport;

public final class GaugeManager {
    private final MetricTransport transport;
    private final Executor executor;

    public GaugeManager(MetricTransport transport, Executor executor) {
        this.transport = transport;
        this.executor = executor;
    }

    public void flush(String sessionId, AppState appState) {
        executor.execute(new CallbackRunnable(this, sessionId, appState, 1));
    }

    /** The flush itself, on the calling thread. */
    public static void flushGauges(GaugeManager manager, String sessionId, AppState appState) {
        manager.transport.log(new GaugeData(sessionId), appState);
    }
}
