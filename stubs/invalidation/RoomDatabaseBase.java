/*
 * Stand-in for Room's RoomDatabase, only for its QueryCallback: told of each statement the
 * query-intercepting database runs.
 */
package invalidation;

public final class RoomDatabaseBase {
    public interface QueryCallback {
        void onQuery();
    }
}
