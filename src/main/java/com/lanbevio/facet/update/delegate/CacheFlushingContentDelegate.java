/*
 * Wraps another ContentUpdateDelegate and, around each change, asks a cache flush MBean to drop
 * the entry for the affected item. Updates are forwarded first, and the cache is flushed only if
 * they return normally, while delete flushes before forwarding. Flush failures of the JMException
 * kind are logged and not propagated.
 */
package com.lanbevio.facet.update.delegate;

import com.lanbevio.facet.content.Identifiable;
import com.lanbevio.facet.lens.MissingLensException;
import com.lanbevio.facet.lifecycle.ContentGoneException;
import com.lanbevio.facet.lifecycle.ContentMovedException;
import com.lanbevio.facet.lifecycle.ContentNotFoundException;

import java.util.List;
import java.util.Map;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

public class CacheFlushingContentDelegate implements ContentUpdateDelegate {

    private static final Logger LOGGER = Logger
            .getLogger(CacheFlushingContentDelegate.class);

    /**
     * Object name pattern; %s is replaced by cacheName to pick that cache's MBean.
     */
    private static final String CACHE_FLUSH_MBEAN_NAME = "com.pub2web:name=RdfStoreCacheFlushHandler,cache=%s";

    private final ContentUpdateDelegate delegate;

    private final String cacheName;

    public CacheFlushingContentDelegate(ContentUpdateDelegate delegate,
                                        String cacheName) {
        this.delegate = delegate;
        this.cacheName = cacheName;
    }

    private void flush(String itemId) {
        try {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Flushing cache for " + itemId);
            }
            // A null name matches every MBean server registered with MBeanServerFactory. If none
            // exists, the flush is skipped without logging.
            List<MBeanServer> servers = MBeanServerFactory
                    .findMBeanServer(null);
            if (servers == null || servers.isEmpty()) {
                return;
            }
            // Only the first server is used, and the flush operation takes the item id as its
            // single String argument.
            servers.get(0)
                    .invoke(
                            new ObjectName(String.format(
                                    CACHE_FLUSH_MBEAN_NAME, cacheName)),
                            "flush", new Object[] { itemId },
                            new String[] { "java.lang.String" });
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Flushed cache for " + itemId);
            }
        } catch (JMException e) {
            LOGGER.error("Unable to flush cache for " + itemId, e);
        }
    }

    public void update(String identifier, String lens, UpdateRequest updateRequest)
            throws ContentModificationException, InvalidDataException,
            ContentGoneException, ContentMovedException,
            ContentNotFoundException, MissingLensException {
        delegate.update(identifier, lens, updateRequest);
        // Flushes by the request's item id, not the identifier argument, and only after the update
        // returns; an exception skips the flush.
        flush(updateRequest.getItemId());
    }

    public void update(String identifier, String lens,
                       Map<String, String> context, UpdateRequest updateRequest)
            throws ContentModificationException, InvalidDataException,
            ContentGoneException, ContentMovedException,
            ContentNotFoundException, MissingLensException {
        delegate.update(identifier, lens, context, updateRequest);
        flush(updateRequest.getItemId());

    }

    public void update(Identifiable item, String lens, UpdateRequest updateRequest)
            throws ContentModificationException, InvalidDataException,
            ContentGoneException, ContentMovedException,
            ContentNotFoundException, MissingLensException {
        delegate.update(item, lens, updateRequest);
        flush(updateRequest.getItemId());
    }

    public boolean getHasModelChanged() {
        return delegate.getHasModelChanged();
    }

    public void delete(String identifier, String lens, Map<String, String> ctx)
            throws MissingLensException, ContentNotFoundException {
        // Flushed before the delete runs, so the flush happens even when the delete then throws
        // ContentNotFoundException.
        flush(identifier);
        delegate.delete(identifier, lens, ctx);
    }
}
