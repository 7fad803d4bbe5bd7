/*
 * Runs one of four deferred actions, selected by the opcode. Case 0 passes a query to the
 * database's query callback. Case 1 flushes gauges for a string and an app state. Case 2
 * dispatches trace data, and every other opcode dispatches gauge data, each wrapped in a new
 * metric record. Each argument must have the type its case casts it to.
 */
package invalidation;

import com.google.firebase.perf.session.gauges.GaugeManager;

import java.util.Objects;

import logging.PerfLogger;

import perfmetrics.AppState;
import perfmetrics.GaugeData;
import perfmetrics.MetricRecord;
import perfmetrics.TraceData;

import kotlin.jvm.internal.Intrinsics;

import sqlite.SqlQuery;

import transport.MetricTransport;

public final class CallbackRunnable implements Runnable {
    /**
     * Every value other than 0, 1 and 2 takes the gauge branch.
     */
    public final int opcode;
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;

    public CallbackRunnable(Object firstArg, Object secondArg, Object thirdArg, int opcode) {
        this.opcode = opcode;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    @Override
    public final void run() {
        switch (this.opcode) {
            case 0: {
                QueryInterceptingDatabase database = (QueryInterceptingDatabase) this.firstArg;
                SqlQuery query = (SqlQuery) this.secondArg;
                QueryInterceptorProgram program = (QueryInterceptorProgram) this.thirdArg;
                Intrinsics.checkNotNullParameter(database, "this$0");
                Intrinsics.checkNotNullParameter(query, "$query");
                Intrinsics.checkNotNullParameter(program, "$queryInterceptorProgram");
                RoomDatabaseBase.QueryCallback callback = database.queryCallback;
                // getSql() is called but its result is discarded; the callback receives no
                // arguments.
                query.getSql();
                callback.onQuery();
                return;
            }
            case 1:
                GaugeManager.flushGauges((GaugeManager) this.firstArg, (String) this.secondArg, (AppState) this.thirdArg);
                return;
            case 2: {
                MetricTransport transport = (MetricTransport) this.firstArg;
                TraceData trace = (TraceData) this.secondArg;
                AppState appState = (AppState) this.thirdArg;
                PerfLogger logger = MetricTransport.LOGGER;
                Objects.requireNonNull(transport);
                // Case 2 and the default branch differ only in which field of the record is set
                // before dispatch.
                MetricRecord.Builder builder = MetricRecord.newBuilder();
                builder.copyOnWrite();
                MetricRecord.setTrace(builder.instance, trace);
                transport.dispatch(builder, appState);
                return;
            }
            default: {
                MetricTransport transport = (MetricTransport) this.firstArg;
                GaugeData gauge = (GaugeData) this.secondArg;
                AppState appState = (AppState) this.thirdArg;
                PerfLogger logger = MetricTransport.LOGGER;
                Objects.requireNonNull(transport);
                MetricRecord.Builder builder = MetricRecord.newBuilder();
                builder.copyOnWrite();
                MetricRecord.setGauge(builder.instance, gauge);
                transport.dispatch(builder, appState);
                return;
            }
        }
    }
}
