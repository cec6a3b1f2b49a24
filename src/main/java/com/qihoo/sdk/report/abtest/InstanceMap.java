/*
 * Locks each HashMap call separately, so a has followed by a put is not atomic between threads.
 */
package com.qihoo.sdk.report.abtest;

import java.util.HashMap;

public class InstanceMap<K, V> {
    private final HashMap<K, V> map = new HashMap<>();

    public synchronized boolean has(K key) {
        return map.containsKey(key);
    }

    public synchronized void put(K key, V value) {
        map.put(key, value);
    }

    public synchronized V get(K key) {
        return map.get(key);
    }
}
