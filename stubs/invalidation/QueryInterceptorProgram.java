/*
 * Stand-in for Room's QueryInterceptorProgram: records the arguments bound to a query, so they
 * are kept as they were when it ran.
 */
package invalidation;

import java.util.ArrayList;

public final class QueryInterceptorProgram {
    private final ArrayList<String> bindArgs = new ArrayList<>();

    /** Binds a value at a 1-based index, as SQLite numbers them. */
    public void bindString(int index, String value) {
        while (bindArgs.size() < index) {
            bindArgs.add(null);
        }
        bindArgs.set(index - 1, value);
    }

    public String[] getBindArgs() {
        return bindArgs.toArray(new String[0]);
    }
}
