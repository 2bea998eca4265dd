// Stand-in for the maker's utility library (not to be had): the application's caches by name;
// caching is on for every name.
package com.lanbevio.util.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheFactory {
    private static final Map<String, Cache> CACHES = new ConcurrentHashMap<String, Cache>();

    public static boolean isCachingEnabled(String name) {
        return true;
    }

    public static Cache getCache(String name) {
        return CACHES.computeIfAbsent(name, n -> new Cache());
    }
}
