/*
 * Builds content delegates the same way as its parent factory, then wraps each one in a
 * CachingContentDelegateImpl configured with a semaphore timeout and retry interval. Both values
 * are read once from the service locator in the constructor. The retry interval is looked up only
 * when a positive timeout was found, so with no timeout both stay 0. getDelegate is final, so
 * subclasses can change the wrapping only through createCachingDelegate.
 */
package com.lanbevio.facet.delegate;

import com.lanbevio.servlet.HandlerRequest;
import com.lanbevio.util.ObjectFactoryException;
import com.lanbevio.util.ServiceLocator;
import com.lanbevio.util.ServiceLocatorException;

import java.text.MessageFormat;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class CachingDelegateFactory extends ContentDelegateFactoryImpl {

    private static final Logger LOG = Logger.getLogger(CachingDelegateFactory.class);

    private static final String TIMEOUT_KEY = "facetCacheSemaphoreTimeout";
    private static final String RETRY_KEY = "facetCacheSemaphoreRetryInterval";

    /**
     * Zero means not configured; it stays 0 when the locator lacks the key.
     */
    private long timeout = 0;
    private long retryInterval = 0;

    public CachingDelegateFactory(ServiceLocator loc) {
        super(loc);
        try {
            Integer t = loc.getInteger(TIMEOUT_KEY);
            setSemaphoreTimeout(t);
        }
        catch (ServiceLocatorException e) {
            LOG.log(Level.DEBUG, "semaphore is not configured");
        }

        // Checked after the timeout lookup, so an absent or non-positive timeout skips the retry
        // key entirely.
        if (timeout > 0) {
            try {
                Integer t = loc.getInteger(RETRY_KEY);
                setSemaphoreRetryInterval(t);
                if (LOG.isDebugEnabled()) {
                    LOG.log(Level.DEBUG, MessageFormat.format(
                            "semaphore is configured with timeout={0}ms and retryInterval={1}ms",
                            getSemaphoreTimeout(),
                            getSemaphoreRetryInterval()));
                }
            }
            catch (ServiceLocatorException e) {
                LOG.log(Level.DEBUG, "semaphore retry interval is not configured");
            }
        }
    }

    public final ContentDelegate getDelegate(HandlerRequest request, String baseURI)
            throws ObjectFactoryException {
        ContentDelegate delegate = super.getDelegate(request, baseURI);
        return createCachingDelegate(delegate, request, baseURI);
    }

    /**
     * Receives the fully built delegate, including any aspects the parent added. The request and
     * base URI are also passed, but this default ignores them.
     */
    protected ContentDelegate createCachingDelegate(ContentDelegate delegate,
                                                    HandlerRequest request,
                                                    String baseURI) {
        return new CachingContentDelegateImpl(delegate, getSemaphoreTimeout(), getSemaphoreRetryInterval());
    }

    public void setSemaphoreTimeout(long timeout) {
        this.timeout = timeout;
    }

    public long getSemaphoreTimeout() {
        return timeout;
    }

    public void setSemaphoreRetryInterval(long interval) {
        this.retryInterval = interval;
    }

    public long getSemaphoreRetryInterval() {
        return retryInterval;
    }
}
