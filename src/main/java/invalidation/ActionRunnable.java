/*
 * Runs one of four unrelated deferred actions, chosen by the opcode given to the constructor. Each
 * action casts up to three arguments to the types it needs. Case 0 passes a query to the
 * database's query callback. Case 1 hands a runnable to an executor's delegate, wrapped so that
 * its exception reaches a completer. Case 2 wraps network request data in a metric record and
 * dispatches it. Any other opcode delivers a response, or a cancellation failure, to a callback.
 */
package invalidation;

import http.CallAdapterFactory;

import java.io.IOException;
import java.util.Objects;

import logging.PerfLogger;

import perfmetrics.AppState;
import perfmetrics.MetricRecord;
import perfmetrics.NetworkRequestData;

import kotlin.jvm.internal.Intrinsics;

import retrofit2.Callback;
import retrofit2.Response;

import sqlite.SqlQuery;

import threads.DelegatingExecutor;
import threads.ScheduledTask;

import transport.MetricTransport;

public final class ActionRunnable implements Runnable {
    /**
     * Selects the branch in run(). Every value other than 0, 1 and 2 falls to the callback branch,
     * so the arguments must match the opcode or the casts throw ClassCastException.
     */
    public final int opcode;
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;

    public ActionRunnable(Object firstArg, Object secondArg, Object thirdArg, int opcode) {
        this.opcode = opcode;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    @Override
    public final void run() {
        String str = "this$0";
        switch (this.opcode) {
            case 0: {
                QueryInterceptingDatabase database = (QueryInterceptingDatabase) this.firstArg;
                SqlQuery query = (SqlQuery) this.secondArg;
                QueryInterceptorProgram program = (QueryInterceptorProgram) this.thirdArg;
                Intrinsics.checkNotNullParameter(database, str);
                Intrinsics.checkNotNullParameter(query, "$query");
                Intrinsics.checkNotNullParameter(program, "$queryInterceptorProgram");
                RoomDatabaseBase.QueryCallback callback = database.queryCallback;
                // The SQL text is read but not passed on; the callback takes no arguments.
                query.getSql();
                callback.onQuery();
                return;
            }
            case 1: {
                DelegatingExecutor executor = (DelegatingExecutor) this.firstArg;
                Runnable runnable = (Runnable) this.secondArg;
                ScheduledTask.Completer completer = (ScheduledTask.Completer) this.thirdArg;
                // TaskRunnable case 6 runs the runnable and reports any Exception to the
                // completer, so the exception does not escape on the delegate's thread.
                executor.delegate.execute(new TaskRunnable(runnable, completer, 6));
                return;
            }
            case 2: {
                MetricTransport transport = (MetricTransport) this.firstArg;
                NetworkRequestData networkRequest = (NetworkRequestData) this.secondArg;
                AppState appState = (AppState) this.thirdArg;
                PerfLogger logger = MetricTransport.LOGGER;
                Objects.requireNonNull(transport);
                MetricRecord.Builder builder = MetricRecord.newBuilder();
                builder.copyOnWrite();
                MetricRecord.setNetworkRequest(builder.instance, networkRequest);
                transport.dispatch(builder, appState);
                return;
            }
            default: {
                CallAdapterFactory.ExecutorCall.ForwardingCallback callback = (CallAdapterFactory.ExecutorCall.ForwardingCallback) this.firstArg;
                Callback target = (Callback) this.secondArg;
                Response response = (Response) this.thirdArg;
                // a call canceled in the meantime is reported as a failure
                if (callback.executorCall.delegate.isCanceled()) {
                    target.onFailure(callback.executorCall, new IOException("Canceled"));
                } else {
                    target.onResponse(callback.executorCall, response);
                }
                return;
            }
        }
    }
}
