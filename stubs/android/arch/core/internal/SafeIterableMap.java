package android.arch.core.internal;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the architecture components' map that stays safe to iterate while entries are
 * added and removed: a linked list in insertion order, whose open iterators are told of every
 * removal so that they step over the removed entry.
 */
public class SafeIterableMap<K, V> {
    /**
     * Eldest entry.
     */
    public Entry<K, V> start;
    /**
     * Newest entry.
     */
    public Entry<K, V> end;
    /**
     * Open iterators, told of each removal.
     */
    public WeakHashMap<SupportRemove<K, V>, Boolean> iterators = new WeakHashMap<>();
    public int size;

    Entry<K, V> get(K key) {
        Entry<K, V> entry = start;
        while (entry != null && !entry.key.equals(key)) {
            entry = entry.next;
        }
        return entry;
    }

    /**
     * Appends the pair unless the key is present; returns the value already held, or null.
     */
    public V putIfAbsent(K key, V value) {
        Entry<K, V> entry = get(key);
        if (entry != null) {
            return entry.value;
        }
        entry = new Entry<>(key, value);
        size++;
        if (end == null) {
            start = entry;
        } else {
            end.next = entry;
            entry.previous = end;
        }
        end = entry;
        return null;
    }

    /**
     * Unlinks the key's entry; returns its value, or null when absent.
     */
    public V remove(K key) {
        Entry<K, V> entry = get(key);
        if (entry == null) {
            return null;
        }
        size--;
        for (SupportRemove<K, V> iterator : iterators.keySet()) {
            iterator.supportRemove(entry);
        }
        if (entry.previous != null) {
            entry.previous.next = entry.next;
        } else {
            start = entry.next;
        }
        if (entry.next != null) {
            entry.next.previous = entry.previous;
        } else {
            end = entry.previous;
        }
        entry.next = null;
        entry.previous = null;
        return entry.value;
    }

    /**
     * Iterates eldest first and also reaches entries added while it runs.
     */
    public Iterator<Map.Entry<K, V>> iteratorWithAdditions() {
        IteratorWithAdditions iterator = new IteratorWithAdditions();
        iterators.put(iterator, Boolean.FALSE);
        return iterator;
    }

    public interface SupportRemove<K, V> {
        void supportRemove(Entry<K, V> removed);
    }

    public static class Entry<K, V> implements Map.Entry<K, V> {
        final K key;
        final V value;
        Entry<K, V> next;
        public Entry<K, V> previous;

        Entry(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public V setValue(V value) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Walks from start back to end, newest first; entries added meanwhile are not reached.
     */
    public static class DescendingIterator<K, V> implements Iterator<Map.Entry<K, V>>, SupportRemove<K, V> {
        Entry<K, V> next;
        Entry<K, V> end;

        public DescendingIterator(Entry<K, V> start, Entry<K, V> end) {
            this.next = start;
            this.end = end;
        }

        @Override
        public boolean hasNext() {
            return next != null;
        }

        @Override
        public Map.Entry<K, V> next() {
            Entry<K, V> result = next;
            next = step(next);
            return result;
        }

        private Entry<K, V> step(Entry<K, V> entry) {
            return entry == end || end == null ? null : entry.previous;
        }

        @Override
        public void supportRemove(Entry<K, V> removed) {
            if (removed == end && removed == next) {
                next = null;
                end = null;
            }
            if (removed == end) {
                end = end.next;
            }
            if (removed == next) {
                next = step(next);
            }
        }
    }

    private class IteratorWithAdditions implements Iterator<Map.Entry<K, V>>, SupportRemove<K, V> {
        private Entry<K, V> current;
        private boolean beforeStart = true;

        @Override
        public boolean hasNext() {
            return beforeStart ? start != null : current != null && current.next != null;
        }

        @Override
        public Map.Entry<K, V> next() {
            current = beforeStart ? start : current.next;
            beforeStart = false;
            return current;
        }

        @Override
        public void supportRemove(Entry<K, V> removed) {
            if (removed == current) {
                current = current.previous;
                beforeStart = current == null;
            }
        }
    }
}
