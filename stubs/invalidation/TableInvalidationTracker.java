/*
 * Stand-in for Room's InvalidationTracker: observers watch table names; a change of tables
 * notifies each observer of the tables it watches.
 */
package invalidation;

import androidx.arch.core.internal.SafeIterableMap;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class TableInvalidationTracker {
    public final SafeIterableMap<Observer, ObserverWrapper> observerMap = new SafeIterableMap<>();

    public void addObserver(Observer observer) {
        synchronized (observerMap) {
            observerMap.putIfAbsent(observer, new ObserverWrapper(observer));
        }
    }

    public void removeObserver(Observer observer) {
        synchronized (observerMap) {
            observerMap.remove(observer);
        }
    }

    /** A change made through this database: every observer hears of it, remote ones too. */
    public void tablesChanged(String... tables) {
        synchronized (observerMap) {
            for (Map.Entry<Observer, ObserverWrapper> entry : observerMap) {
                entry.getValue().notifyByTableNames(tables);
            }
        }
    }

    public abstract static class Observer {
        final String[] tables;

        protected Observer(String... tables) {
            this.tables = tables.clone();
        }

        public abstract void onInvalidated(Set<String> tables);
    }

    public static final class ObserverWrapper {
        final Observer observer;

        ObserverWrapper(Observer observer) {
            this.observer = observer;
        }

        /** Tells the observer which of its tables are among the given ones (names ignore case). */
        public void notifyByTableNames(String[] tables) {
            Set<String> invalidated = new HashSet<>();
            for (String table : tables) {
                for (String own : observer.tables) {
                    if (own.equalsIgnoreCase(table)) {
                        invalidated.add(own);
                    }
                }
            }
            if (!invalidated.isEmpty()) {
                observer.onInvalidated(invalidated);
            }
        }
    }
}
