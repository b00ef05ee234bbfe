package android.arch.a.b;

import java.util.HashMap;

/**
 * Stand-in for the architecture components' safe-iterable map with a hash lookup beside it.
 */
public class a_2<K, V> extends b_2<K, V> {
    public HashMap<K, c_4<K, V>> a = new HashMap<>();

    @Override
    c_4<K, V> g(K key) {
        return a.get(key);
    }

    @Override
    public V a(K key, V value) {
        V existing = super.a(key, value);
        if (existing == null) {
            a.put(key, c);
        }
        return existing;
    }

    @Override
    public V b(K key) {
        V removed = super.b(key);
        a.remove(key);
        return removed;
    }

    public boolean c(K key) {
        return a.containsKey(key);
    }
}
