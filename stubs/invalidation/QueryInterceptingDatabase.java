/*
 * Stand-in for Room's QueryInterceptorDatabase: runs statements on the underlying database and
 * tells the query callback of each one on the callback executor.
 */
package invalidation;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.CancellationSignal;

import java.util.concurrent.Executor;

import sqlite.SqlQuery;

public final class QueryInterceptingDatabase {
    private final SQLiteDatabase delegate;
    public final RoomDatabaseBase.QueryCallback queryCallback;
    private final Executor queryCallbackExecutor;

    public QueryInterceptingDatabase(SQLiteDatabase delegate, RoomDatabaseBase.QueryCallback queryCallback, Executor queryCallbackExecutor) {
        this.delegate = delegate;
        this.queryCallback = queryCallback;
        this.queryCallbackExecutor = queryCallbackExecutor;
    }

    public void execSQL(String sql) {
        queryCallbackExecutor.execute(new TaskRunnable(this, sql, 1));
        delegate.execSQL(sql);
    }

    public Cursor query(SqlQuery query) {
        QueryInterceptorProgram program = new QueryInterceptorProgram();
        query.bindTo(program);
        queryCallbackExecutor.execute(new ActionRunnable(this, query, program, 0));
        // This stub runs the SQL text through rawQuery with the recorded bind arguments as
        // strings, while Room hands the query object itself to the delegate database.
        return delegate.rawQuery(query.getSql(), program.getBindArgs());
    }

    public Cursor query(SqlQuery query, CancellationSignal cancellationSignal) {
        QueryInterceptorProgram program = new QueryInterceptorProgram();
        query.bindTo(program);
        queryCallbackExecutor.execute(new CallbackRunnable(this, query, program, 0));
        return delegate.rawQuery(query.getSql(), program.getBindArgs(), cancellationSignal);
    }
}
