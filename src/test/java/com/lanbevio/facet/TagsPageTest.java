/*
 * Checks the tags page rendered by the web application and an RdfConnectorContentDelegate that is
 * built directly over the webapp's model files. The page tests look for exact HTML of items and
 * nested link lists drawn from the sample data. The connector tests fetch through the TOC lens,
 * singly and in a batch.
 */
package com.lanbevio.facet;

import static com.lanbevio.facet.WebApp.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.util.FileManager;
import com.lanbevio.facet.content.ContentItem;
import com.lanbevio.facet.data.DATA;
import com.lanbevio.facet.delegate.RdfConnectorContentDelegate;
import com.lanbevio.facet.lifecycle.ContentNotFoundException;
import com.pub2web.rdf.cci.RdfStoreConnectionFactory;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The tags page of the web application, and the RDF store connector.
 */
public class TagsPageTest {
    /**
     * Lens used by both connector tests.
     */
    private static final String TOC = "http://example.org/lens/toc-issues";

    @BeforeClass
    public static void start() throws Exception {
        WebApp.start();
    }

    @Test
    public void tagsShowAnItemAndAListThroughTheSpringDelegate() throws Exception {
        // Issue lists render as ul/li links whose href is the item's web id; "/issue-2" is the
        // content base removed from the full URI.
        String page = get("/tags.jsp").body();
        assertTrue(page, page.contains("<p>Journal of Examples</p>"));
        assertTrue(page, page.contains("<p>Issue 1</p>"));
        assertTrue(page, page.contains("<p>Issues: <ul><li><a href=\"/issue-2\">"));
        assertTrue(page, page.contains("<ul><li><a href=\"/issue-1\">Issue 1</a></li><li><a href=\"/issue-2\">Issue 2</a>"));
    }

    @Test
    public void tagsShowNestedItemsFromTheRdfStore() throws Exception {
        String page = get("/tags.jsp").body();
        // Nesting is two levels deep: the journal lists Issue 2, and Issue 2 lists its second
        // article.
        assertTrue(page, page.contains("<p><a href=\"/journal\">Journal of Examples</a>: <ul><li><a href=\"/issue-2\">Issue 2</a>"));
        assertTrue(page, page.contains("<p><a href=\"/issue-2\">Issue 2</a>: <ul><li><a href=\"/article-2\">Second article</a>"));
    }

    /**
     * Builds a new connector on each call from dataModels.rdf and lenses.rdf, reading the default
     * model id from DATA, with the base URI that web ids are made relative to.
     */
    private static RdfConnectorContentDelegate connector() {
        RdfStoreConnectionFactory store = new RdfStoreConnectionFactory();
        store.setDataModels(FileManager.get().loadModel(WebApp.WEBAPP + "/WEB-INF/facet/dataModels.rdf"));
        store.setModelURI(DATA.DEFAULT_MODEL_ID);
        store.setLenses(FileManager.get().loadModel(WebApp.WEBAPP + "/WEB-INF/facet/lenses.rdf"));
        RdfConnectorContentDelegate delegate = new RdfConnectorContentDelegate();
        delegate.setConnectionFactory(store);
        delegate.setBaseURI(URI.create("http://example.org/content"));
        return delegate;
    }

    /**
     * A single fetch of an unknown id must throw ContentNotFoundException.
     */
    @Test(expected = ContentNotFoundException.class)
    public void connectorReportsAMissingItemAsNotFound() throws Exception {
        connector().getContentItem("http://example.org/content/nothing", TOC, Collections.emptyMap());
    }

    @Test
    public void connectorBatchLeavesOutMissingItems() throws Exception {
        List<String> ids = Arrays.asList("http://example.org/content/nothing", "http://example.org/content/journal");
        Map<String, ContentItem> items = connector().getContentItems(ids, TOC, Collections.emptyMap());
        assertEquals(Collections.singleton("http://example.org/content/journal"), items.keySet());
        assertEquals("/journal", items.get("http://example.org/content/journal").getWebId());
    }
}
