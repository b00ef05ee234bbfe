/*
 * Unlike the library class, this stub offers no ceil lookup.
 */
package android.arch.core.internal;

import java.util.HashMap;

/**
 * Stand-in for the architecture components' safe-iterable map with a hash lookup beside it.
 */
public class FastSafeIterableMap<K, V> extends SafeIterableMap<K, V> {
    public HashMap<K, Entry<K, V>> hashMap = new HashMap<>();

    @Override
    Entry<K, V> get(K key) {
        return hashMap.get(key);
    }

    @Override
    public V putIfAbsent(K key, V value) {
        V existing = super.putIfAbsent(key, value);
        if (existing == null) {
            hashMap.put(key, end);
        }
        return existing;
    }

    @Override
    public V remove(K key) {
        V removed = super.remove(key);
        hashMap.remove(key);
        return removed;
    }

    public boolean contains(K key) {
        return hashMap.containsKey(key);
    }
}
