/*
 * Loads the lens definitions and sample data from the web application's facet folder before each
 * test, builds a lens by URI through DefaultLensFactory and applies it to the data with a context
 * map whose "item" names a content item. The tests check the result models: the order of RDF
 * lists, selection by publisher context keys, the replacement of a query's limit, a custom
 * collection lens built from a generator class, and the refusal of a SELECT query. Because load
 * runs before every test, a test may change lenses or data without affecting the others.
 */
package com.lanbevio.facet.lens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.util.FileManager;
import com.lanbevio.facet.lens.sparql.CustomQueryGenerator;
import com.lanbevio.facet.lens.sparql.SparqlLimitLens;
import com.lanbevio.facet.vocabulary.LENS;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;

/**
 * The lenses of lenses.rdf, built by DefaultLensFactory and applied to the sample data.
 */
public class LensesTest {
    /**
     * The relative path is resolved against the working directory, so the tests expect to run from
     * the folder that holds src.
     */
    private static final String FACET = "src/main/webapp/WEB-INF/facet/";
    private static final String DC = "http://purl.org/dc/elements/1.1/";
    private static final String CONTENT = "http://example.org/content/";
    private Model lenses;
    private Model data;

    @Before
    public void load() {
        lenses = FileManager.get().loadModel(FACET + "lenses.rdf");
        data = FileManager.get().loadModel(FACET + "sample-data.rdf");
    }

    /**
     * A new factory is built over the current lenses model on each call, so resources a test added
     * to that model beforehand are in place when the lens is looked up.
     */
    private Model apply(String lens, Map<String, Object> context) {
        return new DefaultLensFactory(lenses).getLens("http://example.org/lens/" + lens).applyTo(data, context);
    }

    /**
     * A context holding only "item", the full URI of the content item under CONTENT.
     */
    private static Map<String, Object> context(String item) {
        Map<String, Object> context = new HashMap<String, Object>();
        context.put("item", CONTENT + item);
        return context;
    }

    /**
     * Follows property from the item to the head of an RDF list and returns its members' URIs in
     * list order; getPropertyResourceValue gives null when the item lacks the property, which ends
     * here in a NullPointerException, and a literal member fails the cast.
     */
    private static List<String> members(Model model, String item, Property property) {
        RDFList list = (RDFList) model.getResource(CONTENT + item).getPropertyResourceValue(property).as(RDFList.class);
        String[] uris = new String[list.size()];
        for (int i = 0; i < uris.length; i++) {
            uris[i] = ((Resource) list.get(i)).getURI();
        }
        return Arrays.asList(uris);
    }

    @Test
    public void multiLensOrdersTheArticlesOfEachIssueOfTheResult() {
        Model toc = apply("toc", context("journal"));
        // The test expects issue-2's articles list to hold article-2 first and article-1 second.
        assertEquals(Arrays.asList(CONTENT + "article-2", CONTENT + "article-1"),
                members(toc, "issue-2", toc.createProperty("http://example.org/ns/articles")));
        // The journal is also expected to keep its dc:hasPart link to issue-1 in the result.
        assertTrue(toc.contains(toc.getResource(CONTENT + "journal"), toc.createProperty(DC, "hasPart"),
                toc.getResource(CONTENT + "issue-1")));
    }

    @Test
    public void publisherContextSelectsOrExcludesByPublisher() {
        // The publisher triples go into data only for this test; load reads the file again before
        // the next one.
        Property publisher = data.createProperty(DC, "publisher");
        data.add(data.getResource(CONTENT + "article-1"), publisher, data.getResource("http://example.org/pub/a"));
        data.add(data.getResource(CONTENT + "article-2"), publisher, data.getResource("http://example.org/pub/b"));
        Property hasPart = data.createProperty(DC, "hasPart");
        Resource issue = data.getResource(CONTENT + "issue-2");

        Map<String, Object> only = context("issue-2");
        // A single publisher URI under "pppublisher" is expected to keep only the parts with that
        // publisher: article-1 under issue-2.
        only.put("pppublisher", "http://example.org/pub/a");
        Model selected = apply("publisher", only);
        assertEquals(1, selected.listObjectsOfProperty(issue, hasPart).toList().size());
        assertTrue(selected.contains(issue, hasPart, data.getResource(CONTENT + "article-1")));

        Map<String, Object> excluding = context("issue-2");
        // "ppexclude" maps a name to a list of URIs; excluding pub/a is expected to leave only
        // article-2.
        excluding.put("ppexclude", Collections.singletonMap("pub", Arrays.asList("http://example.org/pub/a")));
        Model rest = apply("publisher", excluding);
        assertEquals(1, rest.listObjectsOfProperty(issue, hasPart).toList().size());
        assertTrue(rest.contains(issue, hasPart, data.getResource(CONTENT + "article-2")));

        // With neither key in the context, both parts of issue-2 are expected.
        assertEquals(2, apply("publisher", context("issue-2")).listObjectsOfProperty(issue, hasPart).toList().size());

        Map<String, Object> excludingNone = context("issue-2");
        // An empty exclusion list is expected to exclude nothing, giving two parts as when the key
        // is absent.
        excludingNone.put("ppexclude", Collections.singletonMap("pub", Collections.emptyList()));
        assertEquals(2, apply("publisher", excludingNone).listObjectsOfProperty(issue, hasPart).toList().size());
    }

    @Test
    public void limitLensReplacesALowerCaseLimit() {
        Map<String, Object> context = context("issue-2");
        context.put("limit", "1");
        // The query ends in a lower-case "limit 10" while the context asks for "1"; the test
        // expects one hasPart triple, so the context's limit is expected to take the place of the
        // one in the query.
        Model parts = new SparqlLimitLens("http://example.org/lens/lower", "PREFIX dc: <" + DC + "> "
                + "CONSTRUCT { ?item dc:hasPart ?part } WHERE { ?part dc:isPartOf ?item } ORDER BY ?part limit 10")
                .applyTo(data, context);
        assertEquals(1, parts.listObjectsOfProperty(data.getResource(CONTENT + "issue-2"), data.createProperty(DC, "hasPart"))
                .toList().size());
    }

    /** A generator that a caller supplies to a custom collection lens. */
    public static class IssuesGenerator implements CustomQueryGenerator {
        /**
         * Parses getQueryString anew on each call.
         */
        public Query getQuery() {
            return QueryFactory.create(getQueryString());
        }

        /**
         * The variable is named ?dc_issue, and the test expects a dc:issue list on the item as
         * well as the list under the configured collection property.
         */
        public String getQueryString() {
            return "PREFIX dc: <" + DC + "> SELECT ?dc_issue WHERE { ?dc_issue dc:isPartOf ?item }";
        }
    }

    @Test
    public void customCollectionLensListsTheGeneratorsResults() {
        // Defines the custom lens in lenses at test time: its type, the generator's class name as
        // LENS.IMPL, and the collection property "found".
        Resource custom = lenses.createResource("http://example.org/lens/custom", LENS.CUSTOM_COLLECTION_LENS);
        custom.addProperty(LENS.IMPL, IssuesGenerator.class.getName());
        custom.addProperty(LENS.COLLECTION, lenses.createResource("http://example.org/ns/found"));
        Model result = apply("custom", context("journal"));
        // Both the collection list and the dc:issue list on the journal are expected to hold two
        // members.
        assertEquals(2, members(result, "journal", result.createProperty("http://example.org/ns/found")).size());
        assertEquals(2, members(result, "journal", result.createProperty(DC, "issue")).size());
    }

    @Test(expected = InvalidLensException.class)
    public void sparqlLensRefusesASelectQuery() {
        // removeAll returns the same resource, so its old query is replaced by a SELECT; applying
        // the lens must then throw InvalidLensException.
        lenses.getResource("http://example.org/lens/summary").removeAll(LENS.SPARQL_QUERY)
                .addProperty(LENS.SPARQL_QUERY, "SELECT ?item WHERE { ?item ?p ?o }");
        apply("summary", context("journal"));
    }
}
