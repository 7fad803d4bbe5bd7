/*
 * Stand-in for androidx.arch.core's SafeIterableMap: an insertion-ordered map whose iteration
 * is not disturbed by entries added or removed meanwhile.
 */
package collections;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class SafeMap<K, V> extends LinkedHashMap<K, V> implements Iterable<Map.Entry<K, V>> {
    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        return new EntryIterator();
    }

    /** Walks the entries present when it was made. */
    public final class EntryIterator implements Iterator<Map.Entry<K, V>> {
        private final Iterator<Map.Entry<K, V>> entries = new ArrayList<>(entrySet()).iterator();

        @Override
        public boolean hasNext() {
            return entries.hasNext();
        }

        @Override
        public Map.Entry<K, V> next() {
            return entries.next();
        }
    }
}
