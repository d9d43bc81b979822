/*
 * Keeps at most a fixed number of key-value pairs and drops the least recently used one when an
 * insert goes past that size. Every public method locks on the cache object, so one instance can
 * be shared across threads.
 */
package com.sollenex.android.base.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * lru缓存
 */
public class LruCache<K, V> {
    private final Map<K, V> cache;
    public LruCache(final int cacheSize) {
        // The true flag orders entries by access, so get moves a key to the young end. With size
        // 2, putting a and b, reading a, then putting c evicts b.
        cache = new LinkedHashMap<K, V>(cacheSize, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > cacheSize; // will trigger eviction when this function returns true
            }
        };
    }

    public synchronized void put(K key, V value) {
        cache.put(key, value);
    }

    public synchronized V get(K key) {
        return cache.get(key);
    }

    public synchronized boolean contains(K key) {
        return cache.containsKey(key);
    }

    /**
     * The value is read and replaced under one lock, and the previous value is returned, or null
     * if the key was absent.
     */
    public synchronized V getAndPut(K key, V value) {
        V ret = get(key);
        put(key, value);
        return ret;
    }
}
