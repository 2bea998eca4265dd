// Stand-in for the maker's utility library (not to be had): a named in-memory cache.
package com.lanbevio.util.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Cache {
    private final Map<String, Object> entries = new ConcurrentHashMap<String, Object>();

    public void store(String key, Object value) {
        entries.put(key, value);
    }

    /**
     * Null on a miss.
     */
    public Object find(String key) {
        return entries.get(key);
    }
}
