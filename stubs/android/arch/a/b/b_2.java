package android.arch.a.b;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the architecture components' map that stays safe to iterate while entries are
 * added and removed: a linked list in insertion order, whose open iterators are told of every
 * removal so that they step over the removed entry.
 */
public class b_2<K, V> {
    /**
     * Eldest entry.
     */
    public c_4<K, V> b;
    /**
     * Newest entry.
     */
    public c_4<K, V> c;
    /**
     * Open iterators, told of each removal.
     */
    public WeakHashMap<f_2<K, V>, Boolean> d = new WeakHashMap<>();
    public int e;

    c_4<K, V> g(K key) {
        c_4<K, V> entry = b;
        while (entry != null && !entry.a.equals(key)) {
            entry = entry.c;
        }
        return entry;
    }

    /**
     * Appends the pair unless the key is present; returns the value already held, or null.
     */
    public V a(K key, V value) {
        c_4<K, V> entry = g(key);
        if (entry != null) {
            return entry.b;
        }
        entry = new c_4<>(key, value);
        e++;
        if (c == null) {
            b = entry;
        } else {
            c.c = entry;
            entry.d = c;
        }
        c = entry;
        return null;
    }

    /**
     * Unlinks the key's entry; returns its value, or null when absent.
     */
    public V b(K key) {
        c_4<K, V> entry = g(key);
        if (entry == null) {
            return null;
        }
        e--;
        for (f_2<K, V> iterator : d.keySet()) {
            iterator.a(entry);
        }
        if (entry.d != null) {
            entry.d.c = entry.c;
        } else {
            b = entry.c;
        }
        if (entry.c != null) {
            entry.c.d = entry.d;
        } else {
            c = entry.d;
        }
        entry.c = null;
        entry.d = null;
        return entry.b;
    }

    /**
     * Iterates eldest first and also reaches entries added while it runs.
     */
    public Iterator<Map.Entry<K, V>> a() {
        e_2 iterator = new e_2();
        d.put(iterator, Boolean.FALSE);
        return iterator;
    }

    public interface f_2<K, V> {
        void a(c_4<K, V> removed);
    }

    public static class c_4<K, V> implements Map.Entry<K, V> {
        final K a;
        final V b;
        c_4<K, V> c;
        public c_4<K, V> d;

        c_4(K key, V value) {
            a = key;
            b = value;
        }

        @Override
        public K getKey() {
            return a;
        }

        @Override
        public V getValue() {
            return b;
        }

        @Override
        public V setValue(V value) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Walks from start back to end, newest first; entries added meanwhile are not reached.
     */
    public static class b_3<K, V> implements Iterator<Map.Entry<K, V>>, f_2<K, V> {
        c_4<K, V> next;
        c_4<K, V> end;

        public b_3(c_4<K, V> start, c_4<K, V> end) {
            this.next = start;
            this.end = end;
        }

        @Override
        public boolean hasNext() {
            return next != null;
        }

        @Override
        public Map.Entry<K, V> next() {
            c_4<K, V> result = next;
            next = step(next);
            return result;
        }

        private c_4<K, V> step(c_4<K, V> entry) {
            return entry == end || end == null ? null : entry.d;
        }

        @Override
        public void a(c_4<K, V> removed) {
            if (removed == end && removed == next) {
                next = null;
                end = null;
            }
            if (removed == end) {
                end = end.c;
            }
            if (removed == next) {
                next = step(next);
            }
        }
    }

    private class e_2 implements Iterator<Map.Entry<K, V>>, f_2<K, V> {
        private c_4<K, V> current;
        private boolean beforeStart = true;

        @Override
        public boolean hasNext() {
            return beforeStart ? b != null : current != null && current.c != null;
        }

        @Override
        public Map.Entry<K, V> next() {
            current = beforeStart ? b : current.c;
            beforeStart = false;
            return current;
        }

        @Override
        public void a(c_4<K, V> removed) {
            if (removed == current) {
                current = current.d;
                beforeStart = current == null;
            }
        }
    }
}
