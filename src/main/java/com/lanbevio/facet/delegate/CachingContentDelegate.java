/*
 * Puts a cache in front of another content delegate and keeps concurrent requests for one key from
 * all fetching at once. A request builds a key from the id, lens and context, then interns it so
 * that threads with equal keys lock one shared String. On a miss, if no other thread has marked
 * the key pending, it marks it and fetches. Otherwise it sleeps and rechecks until the item
 * appears, the mark clears or the deadline passes. After a fetch, the result is stored and the
 * mark is removed under the key's lock. Subclasses supply the storage.
 */
package com.lanbevio.facet.delegate;

import com.lanbevio.facet.content.ContentItem;
import com.lanbevio.facet.lens.MissingLensException;
import com.lanbevio.facet.lifecycle.ContentGoneException;
import com.lanbevio.facet.lifecycle.ContentMovedException;
import com.lanbevio.facet.lifecycle.ContentNotFoundException;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public abstract class CachingContentDelegate
        extends DelegatingContentDelegate {

    private final Logger LOG = Logger.getLogger(this.getClass());

    /**
     * Keys whose fetch is under way. Being static, it is shared by every instance and by threads
     * holding different keys, so the set itself is synchronized.
     */
    private static final Collection<String> PENDING = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Use counts per key string across all instances, guarded by locking the map itself; an entry
     * stays while its count is above zero, so threads with equal keys get back the same String
     * object to lock on.
     */
    private static final Map<String, int[]> ACTIVE = new HashMap<String, int[]>();
    /**
     * Zero means never wait, so a cache miss always goes straight to a fetch; otherwise it bounds,
     * in milliseconds, how long a miss waits for another thread's pending fetch.
     */
    private long timeout = 0L;
    /**
     * Pause between cache rechecks while waiting; zero makes each pause equal to the timeout.
     */
    private long retryInterval = 0L;

    public CachingContentDelegate(ContentDelegate delegate) {
        this(delegate, 0, 0);
    }

    public CachingContentDelegate(ContentDelegate delegate,
            long semaphoreTimeout,
            long semaphoreRetryInterval) {
        super(delegate);
        setSemaphoreTimeout(semaphoreTimeout);
        setSemaphoreRetryInterval(semaphoreRetryInterval);
    }

    public void setSemaphoreTimeout(long timeout) {
        this.timeout = timeout;
    }

    public long getSemaphoreTimeout() {
        return timeout;
    }

    public void setSemaphoreRetryInterval(long interval) {
        retryInterval = interval;
    }

    public long getSemaphoreRetryInterval() {
        return retryInterval;
    }

    /**
     * The key is the id, the lens, then the context entries in key order, each part written with
     * its length in front so that no two different requests share a key. Example: id "a", lens
     * "L" and context {x="1"} give "1:a1:L1:x1:1".
     */
    @SuppressWarnings("unchecked")
    protected String getCacheKey(String id, String lens, Map context) {
        StringBuilder keyValue = new StringBuilder();
        // Needs a non-null context whose keys are mutually comparable, or the TreeMap constructor
        // throws.
        Map<Object, Object> orderedMap = new TreeMap<Object, Object>(context);
        for (Map.Entry<Object, Object> entry : orderedMap.entrySet()) {
            keyValue.append(keyPart(entry.getKey())).append(keyPart(entry.getValue()));
        }

        String key = keyPart(id) + keyPart(lens) + keyValue.toString();
        LOG.log(Level.DEBUG, MessageFormat.format(
                "Returning cache key {0} for lens {1} and content item {2}",
                key,
                lens,
                id));

        return key;

    }

    private static String keyPart(Object value) {
        String text = String.valueOf(value);
        // String.valueOf turns null into "null", so a null part becomes "4:null".
        return text.length() + ":" + text;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, ContentItem> getContentItems(List<String> identifiers, String lens,
            Map context) throws MissingLensException {

        String ids = "";
        // Sorts the caller's list in place, so that list must be modifiable; the order of the
        // requested ids then no longer affects the key. Example: [b, a] becomes [a, b] and ids
        // becomes "_1:a_1:b".
        Collections.sort(identifiers);
        for (String id : identifiers) {
            ids += "_" + keyPart(id);
        }

        if (LOG.isDebugEnabled()) {
            LOG.log(Level.DEBUG,
                    MessageFormat.format("getContentItems({0},{1},{2})",
                    ids,
                    lens,
                    context));
        }
        // Interning counts one use of the key; the finally releases it whatever happens.
        String key = intern(getCacheKey(ids, lens, context));

        long deadline = System.currentTimeMillis() + timeout;

        Map<String, ContentItem> item = null;
        try {
            // Returns null when this thread must fetch, having already marked the key pending;
            // otherwise it returns the cached map.
            item = getListFromCache(key, deadline);
            if (item == null) {
                LOG.log(Level.DEBUG, "requesting superclass retrieval");
                item = super.getContentItems(identifiers, lens, context);
                getLogger().log(java.util.logging.Level.FINEST, "Caching newly created item");
                LOG.log(Level.DEBUG, "adding to cache");
                // Storing and clearing the mark under the same lock the waiters use means a waiter
                // that sees the mark gone also finds the stored item, unless the cache did not
                // keep it.
                synchronized (key) {
                    addListToCache(key, item);
                    PENDING.remove(key);
                }
            } else {
                LOG.log(Level.DEBUG, "returning cached item");
                getLogger().log(java.util.logging.Level.FINEST, "Returning cached item");
            }
        } finally {
            // Without an item the fetch failed, so the key must not stay pending for waiters.
            if (item == null) {
                PENDING.remove(key);
            }
            // Pairs with the intern call above; once no thread holds the key, its count reaches
            // zero and it leaves ACTIVE.
            release(key);
        }
        return item;
    }

    @Override
    @SuppressWarnings("unchecked")
    public ContentItem getContentItem(String identifier,
            String lens,
            Map context)
            throws ContentGoneException,
            ContentMovedException,
            ContentNotFoundException,
            MissingLensException {

        if (LOG.isDebugEnabled()) {
            LOG.log(Level.DEBUG,
                    MessageFormat.format("getContentItem({0},{1},{2})",
                    identifier,
                    lens,
                    context));
        }

        // Same protocol as getContentItems for a single id; exceptions from the wrapped delegate
        // propagate after the finally has cleared the pending mark.
        String key = intern(getCacheKey(identifier, lens, context));

        long deadline = System.currentTimeMillis() + timeout;

        ContentItem item = null;
        try {
            item = getFromCache(key, deadline);
            if (item == null) {
                LOG.log(Level.DEBUG, "requesting superclass retrieval");
                item = super.getContentItem(identifier, lens, context);
                getLogger().log(java.util.logging.Level.FINEST, "Caching newly created item");
                LOG.log(Level.DEBUG, "adding to cache");
                synchronized (key) {
                    addToCache(key, item);
                    PENDING.remove(key);
                }
            } else {
                LOG.log(Level.DEBUG, "returning cached item");
                getLogger().log(java.util.logging.Level.FINEST, "Returning cached item");
            }
        } finally {
            // Without an item the fetch failed, so the key must not stay pending for waiters.
            if (item == null) {
                PENDING.remove(key);
            }
            release(key);
        }
        return item;
    }

    /**
     * Returns the String already registered for an equal key, if there is one, so that all threads
     * with equal keys lock one object, and adds one to its use count. Example: two threads
     * building "1:a1:L" separately both get the first thread's instance, and the count goes from 1
     * to 2.
     */
    private String intern(String key) {
        String s = null;
        synchronized (ACTIVE) {
            int[] count = null;
            // Linear scan over the active keys; on a match the loop leaves that key in s.
            for (Map.Entry<String, int[]> en : ACTIVE.entrySet()) {
                s = en.getKey();
                if (key.equals(en.getKey())) {
                    count = en.getValue();
                    break;
                }
            }
            if (count == null) {
                s = key;
                count = new int[1];
                ACTIVE.put(key, count);
            }
            count[0]++;
            return s;
        }
    }

    /**
     * Unknown keys are ignored; reaching zero removes the entry, so the map holds only keys in
     * use.
     */
    private void release(String key) {
        synchronized (ACTIVE) {
            int[] count = ACTIVE.get(key);
            if (count != null) {
                count[0]--;
                if (count[0] == 0) {
                    ACTIVE.remove(key);
                }
            }
        }
    }

    protected Map<String, ContentItem> getListFromCache(String key, long deadline) {
        Map<String, ContentItem> item = null;
        boolean timedOut = false;
        // Interned again and counted separately, then released in the finally here, so the
        // caller's own count is left as it was.
        String skey = intern(key);
        try {

            while ((item == null) && (!timedOut)) {
                synchronized (skey) {
                    item = getListFromCache(skey);
                    // Stops waiting and claims the fetch when no wait is configured, no other
                    // thread has the key pending, or the deadline has passed; timedOut set here
                    // means fetch now, not only expiry.
                    if ((item == null) && ((timeout == 0) ||
                            (!PENDING.contains(skey)) ||
                            System.currentTimeMillis() > deadline)) {
                        LOG.log(Level.DEBUG,
                                "not in semaphore, or expired - adding to semaphore and marking for retrieval");
                        // Once the deadline passes, a waiting thread fetches as well, even if the
                        // first fetch is still pending.
                        PENDING.add(skey);
                        timedOut = true;
                    }
                }
                if ((item == null) && (!timedOut)) {
                    LOG.log(Level.DEBUG, "in semaphore - waiting");

                    // Example: a timeout of 5000 with a retry interval of 0 gives one 5000 ms
                    // sleep, after which the deadline has normally passed and the thread fetches
                    // for itself.
                    long interval = retryInterval;
                    if (interval == 0) {
                        interval = timeout;
                    }

                    try {
                        Thread.sleep(interval);
                    } catch (InterruptedException e) {
                        // Stops waiting and fetches, keeping the interrupt for the caller.
                        Thread.currentThread().interrupt();
                        timedOut = true;
                    }
                }
            }
        } finally {
            release(skey);
        }

        return item;
    }

    /**
     * Same wait loop as getListFromCache, for single items.
     */
    protected ContentItem getFromCache(String key, long deadline) {
        ContentItem item = null;
        boolean timedOut = false;
        String skey = intern(key);
        try {

            while ((item == null) && (!timedOut)) {
                synchronized (skey) {
                    item = getFromCache(skey);
                    if ((item == null) && ((timeout == 0) ||
                            (!PENDING.contains(skey)) ||
                            System.currentTimeMillis() > deadline)) {
                        LOG.log(Level.DEBUG,
                                "not in semaphore, or expired - adding to semaphore and marking for retrieval");
                        PENDING.add(skey);
                        timedOut = true;
                    }
                }
                if ((item == null) && (!timedOut)) {
                    LOG.log(Level.DEBUG, "in semaphore - waiting");

                    long interval = retryInterval;
                    if (interval == 0) {
                        interval = timeout;
                    }

                    try {
                        Thread.sleep(interval);
                    } catch (InterruptedException e) {
                        // Stops waiting and fetches, keeping the interrupt for the caller.
                        Thread.currentThread().interrupt();
                        timedOut = true;
                    }
                }
            }
        } finally {
            release(skey);
        }

        return item;
    }

    /**
     * Storage hooks: the lookups return null on a miss, which the loops above take as a reason to
     * wait or fetch.
     */
    protected abstract ContentItem getFromCache(String key);

    protected abstract void addToCache(String key, ContentItem toCache);

    protected abstract Map<String, ContentItem> getListFromCache(String key);

    protected abstract void addListToCache(String key, Map<String, ContentItem> toCache);

}
