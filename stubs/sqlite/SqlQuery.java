/*
 * Stand-in for androidx.sqlite's SupportSQLiteQuery (as SimpleSQLiteQuery): SQL text and the
 * arguments it binds.
 */
package sqlite;

import invalidation.QueryInterceptorProgram;

public final class SqlQuery {
    private final String sql;
    private final String[] args;

    public SqlQuery(String sql, String... args) {
        this.sql = sql;
        this.args = args;
    }

    public String getSql() {
        return sql;
    }

    public void bindTo(QueryInterceptorProgram program) {
        for (int i = 0; i < args.length; i++) {
            program.bindString(i + 1, args[i]);
        }
    }
}
