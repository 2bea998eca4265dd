package com.lanbevio.facet.delegate;

import com.lanbevio.facet.content.ContentItem;
import com.lanbevio.util.cache.Cache;
import com.lanbevio.util.cache.CacheFactory;

import java.text.MessageFormat;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Backs the caching protocol with the shared "browse/facet" cache. Single items and lists share
 * that cache, but the joined ids of a list start with "_", so list keys differ from single-item
 * keys. Example: ids b and a with lens L give "8:_1:a_1:b1:L...", against "1:a1:L..." for the
 * single id a.
 */
public class CachingContentDelegateImpl
    extends CachingContentDelegate {

    // name of the cache to use
    protected static final String FACET_CACHE = "browse/facet";

    private static final Logger LOG = Logger.getLogger(CachingContentDelegateImpl.class);

    /**
     * Constructor.
     *
     * @param delegate The delegate to take content items from.
     */
    public CachingContentDelegateImpl(ContentDelegate delegate) {
        super(delegate);
    }

    public CachingContentDelegateImpl(ContentDelegate delegate,
                                      long semaphoreTimeout,
                                      long semaphoreRetryInterval) {
        super(delegate, semaphoreTimeout, semaphoreRetryInterval);
    }


    /**
     * Store a value in the named cache with the supplied key.
     *
     * @param cacheKey The key to lookup the stored object.
     * @param toCache  The object to store.
     */
    protected void addToCache(String cacheKey,
                              ContentItem toCache) {

        if (LOG.isDebugEnabled()) {
            LOG.log(Level.DEBUG, MessageFormat.format("addToCache({0},...)",
                                                      cacheKey));
        }

        // When caching is off for this cache, the value is simply not stored.
        if (CacheFactory.isCachingEnabled(FACET_CACHE)) {
            Cache cache = CacheFactory.getCache(FACET_CACHE);
            cache.store(cacheKey, toCache);
        }
    }

    /**
     * Retrieve an object from the cache with the supplied key.
     *
     * @param cacheKey The key to lookup the object.
     * @return The content item, or <code>null</code> if the item was not in the cache.
     */
    protected ContentItem getFromCache(String cacheKey) {

        if (LOG.isDebugEnabled()) {
            LOG.log(Level.DEBUG, MessageFormat.format("getFromCache({0})",
                                                      cacheKey));
        }

        ContentItem item = null;

        // With caching off, every lookup is a miss, so each request goes to the wrapped delegate.
        if (CacheFactory.isCachingEnabled(FACET_CACHE)) {
            Cache cache = CacheFactory.getCache(FACET_CACHE);
            item = (ContentItem) cache.find(cacheKey);
        }

        return item;
    }

    /**
     * Store a value in the named cache with the supplied key.
     *
     * @param cacheKey The key to lookup the stored object.
     * @param toCache  The object to store.
     */
    protected void addListToCache(String cacheKey,
                                  Map<String, ContentItem> toCache) {

        if (LOG.isDebugEnabled()) {
            LOG.log(Level.DEBUG, MessageFormat.format("addToListCache({0},...)",
                                                      cacheKey));
        }

        if (CacheFactory.isCachingEnabled(FACET_CACHE)) {
            Cache cache = CacheFactory.getCache(FACET_CACHE);
            cache.store(cacheKey, toCache);
        }
    }

    /**
     * Retrieve an object from the cache with the supplied key.
     *
     * @param cacheKey The key to lookup the object.
     * @return The content items, or <code>null</code> if they were not in the cache.
     */
    protected Map<String, ContentItem> getListFromCache(String cacheKey) {

        if (LOG.isDebugEnabled()) {
            LOG.log(Level.DEBUG, MessageFormat.format("getFromListCache({0})",
                                                      cacheKey));
        }

        if (CacheFactory.isCachingEnabled(FACET_CACHE)) {
            Cache cache = CacheFactory.getCache(FACET_CACHE);
            // Only addListToCache writes list keys, so entries found under them are maps.
            return (Map<String, ContentItem>) cache.find(cacheKey);
        } else {
            return null;
        }
    }
}
