/*
 * Builds content delegates through the web application's settings, using models loaded from its
 * files, without running the server. request() fakes an HttpServletRequest that carries the two
 * models as attributes, and settings() puts DefaultContentDelegate under facetDelegate ahead of
 * any extra key/value pairs. The tests cover the caching factory and its keys, release of pending
 * cache keys after failures and evictions, aspect wrapping and profiling, the feed delegate for
 * deleted items, cache flushing over JMX on update and delete, and loading models from files.
 * title() edits the stored model directly, so later reads show whether a delegate went to the
 * store or to its cache.
 */
package com.lanbevio.facet.delegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.DC;
import com.lanbevio.facet.WebApp;
import com.lanbevio.facet.data.DATA;
import com.lanbevio.facet.data.DefaultDataModelFactory;
import com.lanbevio.facet.content.ContentItem;
import com.lanbevio.facet.lens.MissingLensException;
import com.lanbevio.facet.lifecycle.ContentGoneException;
import com.lanbevio.facet.lifecycle.ContentNotFoundException;
import com.lanbevio.facet.update.delegate.CacheFlushingContentDelegate;
import com.lanbevio.facet.update.delegate.DefaultContentUpdateDelegate;
import com.lanbevio.facet.update.delegate.UpdateRequest;
import com.lanbevio.facet.util.FacetUtils;
import com.lanbevio.facet.util.JenaModelFactory;
import com.lanbevio.servlet.HandlerRequest;
import com.lanbevio.util.ServiceLocator;
import java.io.FileNotFoundException;
import java.io.UncheckedIOException;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.http.HttpServletRequest;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Components chosen by the web application's settings, over its models.
 */
public class ConfiguredComponentsTest {
    private static final String FACET = "src/main/webapp/WEB-INF/facet";
    private static final String BASE = "http://example.org/content";
    private static final String LENS = "http://example.org/lens/item";
    private static Model dataModels;
    private static Model lenses;

    /**
     * Resets the stored data, then loads the data-model and lens descriptions from the webapp's
     * facet folder.
     */
    @BeforeClass
    public static void loadModels() throws Exception {
        WebApp.resetStore();
        JenaModelFactory models = new JenaModelFactory();
        models.setFacetBaseDir(FACET);
        dataModels = models.getDataModels();
        lenses = models.getLenses();
    }

    /**
     * The proxy answers getAttribute from the map and returns null for every other method, so only
     * the two model attributes are available.
     */
    private static HandlerRequest request() {
        Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put(ContentDelegateFactory.DATA_MODEL_ATTRIBUTE, dataModels);
        attributes.put(ContentDelegateFactory.LENS_MODEL_ATTRIBUTE, lenses);
        return HandlerRequest.getInstance((HttpServletRequest) Proxy.newProxyInstance(
                ConfiguredComponentsTest.class.getClassLoader(), new Class[] {HttpServletRequest.class},
                (proxy, method, args) -> method.getName().equals("getAttribute") ? attributes.get(args[0]) : null));
    }

    /**
     * Arguments alternate key and value, so ("a","1","b","2") adds a=1 and b=2, and a given
     * facetDelegate overrides the default one.
     */
    private static Map<String, String> settings(String... entries) {
        Map<String, String> settings = new HashMap<String, String>();
        settings.put("facetDelegate", DefaultContentDelegate.class.getName());
        for (int i = 0; i < entries.length; i += 2) {
            settings.put(entries[i], entries[i + 1]);
        }
        return settings;
    }

    /**
     * The factory class, aspects and timeouts all come from the settings, and each call builds a
     * new delegate.
     */
    private static ContentDelegate delegate(String... entries) throws Exception {
        return AbstractContentDelegateFactory.create(new ServiceLocator(settings(entries))).getDelegate(request(), BASE);
    }

    private static Map<String, String> context(String id) {
        Map<String, String> context = new HashMap<String, String>();
        context.put("item", id);
        return context;
    }

    /** Opens the stored default model; the caller closes it. */
    private static Model store() {
        return new DefaultDataModelFactory(dataModels).getDefaultModel();
    }

    /**
     * Replaces every dc:title of the item in the store, closes the model, and returns the item URI
     * for use as the id.
     */
    private static String title(String id, String title) {
        Model store = store();
        Resource item = store.getResource(id).removeAll(DC.title).addProperty(DC.title, title);
        store.close();
        return item.getURI();
    }

    @Test
    public void cachingFactoryAnswersRepeatsFromTheCache() throws Exception {
        // The caching delegate keeps "First" after the store changes, while a new uncached
        // delegate reads "Second".
        String id = title(BASE + "/cached", "First");
        ContentDelegate delegate = delegate("facetDelegateFactory", CachingDelegateFactory.class.getName(),
                "facetCacheSemaphoreTimeout", "500", "facetCacheSemaphoreRetryInterval", "20");
        assertEquals(CachingContentDelegateImpl.class, delegate.getClass());
        assertEquals(500L, ((CachingContentDelegate) delegate).getSemaphoreTimeout());
        assertEquals(20L, ((CachingContentDelegate) delegate).getSemaphoreRetryInterval());
        assertEquals("First", delegate.getContentItem(id, LENS, context(id)).getLabel());
        title(id, "Second");
        assertEquals("First", delegate.getContentItem(id, LENS, context(id)).getLabel());
        assertEquals("Second", delegate().getContentItem(id, LENS, context(id)).getLabel());
    }

    @Test
    public void cacheKeysKeepContextNamesAndIdsApart() throws Exception {
        // The context is part of the cache key: the same item and lens with limit=1 or offset=1
        // give different parts.
        ContentDelegate delegate = delegate("facetDelegateFactory", CachingDelegateFactory.class.getName());
        String issue = BASE + "/issue-2";
        Map<String, String> limited = context(issue);
        limited.put("limit", "1");
        Map<String, String> offset = context(issue);
        offset.put("offset", "1");
        String parts = "http://example.org/lens/parts";
        assertEquals(BASE + "/article-1", part(delegate.getContentItem(issue, parts, limited)));
        assertEquals(BASE + "/article-2", part(delegate.getContentItem(issue, parts, offset)));
        String journal = BASE + "/journal";
        // A batch of journal and "x" finds only the journal. A batch holding journal + "_x" must
        // come back empty rather than reuse that entry.
        assertEquals(1, delegate.getContentItems(new ArrayList<String>(List.of(journal, "x")), LENS, context(journal)).size());
        assertTrue(delegate.getContentItems(new ArrayList<String>(List.of(journal + "_x")), LENS, context(journal)).isEmpty());
    }

    /**
     * The parts lens gives a dc_hasPart value that is itself a content item.
     */
    private static String part(ContentItem item) {
        return ((ContentItem) item.getProperties().get("dc_hasPart")).getId();
    }

    /**
     * Times the call and swallows only not-found and missing-lens failures, which the tests
     * expect.
     */
    private static long millis(Callable<?> call) throws Exception {
        long start = System.currentTimeMillis();
        try {
            call.call();
        } catch (ContentNotFoundException | MissingLensException expected) {
            // reported at once
        }
        return System.currentTimeMillis() - start;
    }

    @Test
    public void failedFetchesAndCacheHitsLeaveNoKeyPending() throws Exception {
        // The timeout is 3000 ms and the bound 1500 ms: if a failed fetch left its key pending,
        // the next call would wait out the timeout. The loop runs twice so that the second pass
        // would meet any leftover key.
        ContentDelegate caching = new CachingContentDelegateImpl(delegate(), 3000, 20);
        String missing = BASE + "/never-there";
        for (int i = 0; i < 2; i++) {
            assertTrue(millis(() -> caching.getContentItem(missing, LENS, context(missing))) < 1500);
            assertTrue(millis(() -> caching.getContentItems(new ArrayList<String>(List.of(missing)),
                    "http://example.org/lens/missing", context(missing))) < 1500);
        }
        Map<String, Object> store = new HashMap<String, Object>();
        // A map stands in for the cache, so the test can evict entries itself.
        CachingContentDelegate evicting = new CachingContentDelegate(delegate(), 3000, 20) {
            protected ContentItem getFromCache(String key) {
                return (ContentItem) store.get(key);
            }

            protected void addToCache(String key, ContentItem toCache) {
                store.put(key, toCache);
            }

            @SuppressWarnings("unchecked")
            protected Map<String, ContentItem> getListFromCache(String key) {
                return (Map<String, ContentItem>) store.get(key);
            }

            protected void addListToCache(String key, Map<String, ContentItem> toCache) {
                store.put(key, toCache);
            }
        };
        String id = BASE + "/plain";
        // The second call is a cache hit; after the map is cleared, the fetch must not wait on a
        // key left pending by that hit.
        evicting.getContentItem(id, LENS, context(id));
        evicting.getContentItem(id, LENS, context(id));
        store.clear();
        assertTrue(millis(() -> evicting.getContentItem(id, LENS, context(id))) < 1500);
    }

    @Test
    public void retryIntervalIsReadOnlyWithATimeout() throws Exception {
        // A retry interval set without a timeout is ignored, so both values stay 0.
        CachingDelegateFactory factory = new CachingDelegateFactory(new ServiceLocator(
                settings("facetCacheSemaphoreRetryInterval", "20")));
        assertEquals(0L, factory.getSemaphoreTimeout());
        assertEquals(0L, factory.getSemaphoreRetryInterval());
    }

    @Test
    public void profilingAspectRecordsTimesPerLens() throws Exception {
        // Aspects are applied in the listed order, each wrapping the delegate before it, so
        // Profiling wraps CachingContentDelegateImpl.
        ContentDelegate delegate = delegate("facetDelegateAspects",
                CachingContentDelegateImpl.class.getName() + "," + ProfilingContentDelegate.class.getName());
        ProfilingContentDelegate profiling = (ProfilingContentDelegate) delegate;
        assertEquals(CachingContentDelegateImpl.class, profiling.getWrappedDelegate().getClass());
        String id = BASE + "/journal";
        assertEquals("Journal of Examples", profiling.getContentItem(id, LENS, context(id)).getLabel());
        // Times are kept per lens URI, and a lens never used has no entry, so the result is null.
        assertEquals(1, profiling.getTimes(URI.create(LENS)).size());
        assertNull(profiling.getTimes(URI.create("http://example.org/lens/summary")));
    }

    @Test
    public void feedDelegateRendersDeletedItems() throws Exception {
        // The default delegate checks the lifecycle and refuses a deleted item, while the feed
        // delegate returns it with its label.
        String id = BASE + "/deleted";
        try {
            delegate().getContentItem(id, LENS, context(id));
            fail("the default delegate checks the lifecycle");
        } catch (ContentGoneException expected) {
            // refused
        }
        ContentDelegate feed = delegate("facetDelegate", FeedContentDelegate.class.getName());
        assertEquals("Deleted item", feed.getContentItem(id, LENS, context(id)).getLabel());
    }

    /** The cache's flush handler, as the RDF store registers it. */
    public interface FlushHandlerMBean {
        /**
         * Receives the id of the item whose cache entry is flushed.
         */
        void flush(String itemId);
    }

    /**
     * JMX standard MBean naming needs the interface to be named after the class plus "MBean". This
     * one records the ids it receives.
     */
    public static class FlushHandler implements FlushHandlerMBean {
        final List<String> flushed = new ArrayList<String>();

        public void flush(String itemId) {
            flushed.add(itemId);
        }
    }

    @Test
    public void updatesAndDeletesFlushTheCacheOfTheItem() throws Exception {
        // The handler is registered under the ObjectName whose cache key matches the name given to
        // CacheFlushingContentDelegate.
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        FlushHandler handler = new FlushHandler();
        ObjectName name = new ObjectName("com.pub2web:name=RdfStoreCacheFlushHandler,cache=browse/facet");
        server.registerMBean(handler, name);
        try {
            String id = title(BASE + "/flushed", "Flushed");
            CacheFlushingContentDelegate flushing = new CacheFlushingContentDelegate(
                    new DefaultContentUpdateDelegate(dataModels, delegate(), BASE), "browse/facet");
            Model incoming = ModelFactory.createDefaultModel();
            incoming.createResource(id).addProperty(DC.title, "Updated");
            // The update and the delete each flush once, so two calls are recorded, and the second
            // carries the item id.
            flushing.update(id, "http://example.org/lens/summary", new UpdateRequest(incoming, id));
            assertEquals("Updated", delegate().getContentItem(id, LENS, context(id)).getLabel());
            flushing.delete(id, "http://example.org/lens/summary", null);
            assertEquals(2, handler.flushed.size());
            assertEquals(id, handler.flushed.get(1));
        } finally {
            // Unregistered in any case, so a later registration under the same name does not fail.
            server.unregisterMBean(name);
        }
    }

    @Test
    public void modelHelpersLoadRealFiles() throws Exception {
        assertTrue(dataModels.containsResource(dataModels.getResource(DATA.DEFAULT_MODEL_ID)));
        assertTrue(lenses.containsResource(lenses.getResource(LENS)));
        assertTrue(FacetUtils.getLensModelFromFile(FACET + "/lenses.rdf").containsResource(lenses.getResource(LENS)));
        String journal = BASE + "/journal";
        // The file-path constructor reads both model files directly. A missing file fails with
        // UncheckedIOException there, but with FileNotFoundException from getLensModelFromFile.
        assertEquals("Journal of Examples", new DefaultContentDelegate(FACET + "/dataModels.rdf", FACET + "/lenses.rdf", BASE)
                .getContentItem(journal, LENS, context(journal)).getLabel());
        try {
            new DefaultContentDelegate(FACET + "/missing.rdf", FACET + "/lenses.rdf", BASE);
            fail("no such file");
        } catch (UncheckedIOException expected) {
            // reported
        }
        try {
            FacetUtils.getLensModelFromFile(FACET + "/missing.rdf");
            fail("no such file");
        } catch (FileNotFoundException expected) {
            // reported
        }
    }
}
