/*
 * Exercises the item pages over HTTP against the web application that WebApp starts once and
 * shares between test classes. The helpers page and json fetch a path, assert the expected status
 * and return the body or its properties object. The tests cover how a lens is chosen (skin,
 * request parameter, item type), the JSON and RDF output formats, and how each handler derives the
 * item id from the path. They also cover alias and moved-item redirects, 410 for deleted items,
 * and paging through SPARQL and collection lenses. Every expected label and URI comes from the
 * sample data that WebApp loads into the store before the server starts.
 */
package com.lanbevio.facet;

import static com.lanbevio.facet.WebApp.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The item pages and their variants, each through the web application as web.xml joins it.
 */
public class ItemPagesTest {
    private static final String LENS = "?facet-lens=http://example.org/lens/";

    /**
     * WebApp.start returns at once when the server is already running, so this class may share a
     * server, and a store already changed by other classes.
     */
    @BeforeClass
    public static void start() throws Exception {
        WebApp.start();
    }

    /**
     * The failure message carries the path and the body, so a wrong status shows what the server
     * actually answered.
     */
    private static String page(String path, int status) throws Exception {
        HttpResponse<String> response = get(path);
        assertEquals(path + ": " + response.body(), status, response.statusCode());
        return response.body();
    }

    /**
     * Requires 200 and returns only the "properties" object, so callers see the mapped property
     * keys without the label.
     */
    private static JSONObject json(String path) throws Exception {
        return new JSONObject(page(path, 200)).getJSONObject("properties");
    }

    @Test
    public void itemPageShowsLabelAndPropertiesThroughTheSkinLens() throws Exception {
        // Property keys appear as prefix and local name joined by an underscore: dc:identifier is
        // shown as dc_identifier.
        String body = page("/journal", 200);
        assertTrue(body, body.contains("<h1>Journal of Examples</h1>"));
        assertTrue(body, body.contains("<dt>dc_identifier</dt><dd>ISSN-1234</dd>"));
    }

    @Test
    public void requestLensOverridesTheSkinLens() throws Exception {
        // The default page shows the description text; the summary lens given in the request must
        // replace that view, so the text disappears while the title stays.
        assertTrue(page("/plain", 200).contains("An item with no type"));
        String body = page("/plain" + LENS + "summary", 200);
        assertTrue(body, body.contains("<h1>Plain item</h1>"));
        assertFalse(body, body.contains("An item with no type"));
    }

    @Test
    public void unknownItemGivesNotFoundAndUnknownLensGivesError() throws Exception {
        // An unknown item is 404, but an unknown lens, or an empty facet-lens value, is a server
        // error with status 500.
        assertTrue(page("/nothing", 404).contains("Not found"));
        assertTrue(page("/plain" + LENS + "missing", 500).contains("Error"));
        assertTrue(page("/plain?facet-lens=", 500).contains("Error"));
    }

    @Test
    public void facetWritesJsonWithMappedKeys() throws Exception {
        // With format=json the top level holds the label and a properties object.
        JSONObject item = new JSONObject(page("/facet/journal?format=json", 200));
        assertEquals("Journal of Examples", item.getString("label"));
        JSONObject properties = item.getJSONObject("properties");
        assertEquals("ISSN-1234", properties.getString("dc_identifier"));
        // Resource values such as rdf_type are arrays of objects whose label is the URI itself.
        assertEquals("http://example.org/ns/Journal",
                properties.getJSONArray("rdf_type").getJSONObject(0).getString("label"));
        JSONArray issues = properties.getJSONArray("ex_issues");
        assertEquals("http://example.org/content/issue-2", issues.getJSONObject(0).getString("label"));
    }

    @Test
    public void facetWritesTheLensRdfInEachFormat() throws Exception {
        // Only format=rdf is sent as application/xml; n3, turtle and n-triples are all sent as
        // text/plain, with the title as a quoted literal.
        HttpResponse<String> xml = get("/facet/journal?format=rdf");
        assertTrue(xml.headers().firstValue("Content-Type").get().startsWith("application/xml"));
        assertTrue(xml.body(), xml.body().contains("Journal of Examples</dc:title>"));
        for (String format : new String[] {"n3", "turtle", "n-triples"}) {
            HttpResponse<String> text = get("/facet/journal?format=" + format);
            assertTrue(text.headers().firstValue("Content-Type").get().startsWith("text/plain"));
            assertTrue(format, text.body().contains("\"Journal of Examples\""));
        }
        // N-Triples writes full subject and predicate URIs on one line, so this exact pair proves
        // the title triple is present.
        assertTrue(get("/facet/journal?format=n-triples").body()
                .contains("<http://example.org/content/journal> <http://purl.org/dc/elements/1.1/title>"));
    }

    @Test
    public void facetPageTakesTheIdWithoutTheLastSegment() throws Exception {
        // The page handler drops the last path segment, so /page/issue-1/page2 shows issue-1; the
        // facet-item parameter gives the full id instead.
        assertTrue(page("/page/issue-1/page2", 200).contains("<h1>Issue 1</h1>"));
        assertTrue(page("/page?facet-item=http://example.org/content/issue-1", 200).contains("<h1>Issue 1</h1>"));
    }

    @Test
    public void countryPageShowsItemAndUpperCaseCountry() throws Exception {
        // The last segment is shown in upper case (uk as UK). A segment that is not a country,
        // such as 1234, gives 500 with the handler's error text.
        String body = page("/country/issue-1/uk", 200);
        assertTrue(body, body.contains("<h1>Issue 1</h1>"));
        assertTrue(body, body.contains("Country: UK"));
        assertTrue(page("/country?facet-item=http://example.org/content/issue-1", 200).contains("<h1>Issue 1</h1>"));
        assertTrue(page("/country/issue-1/1234", 500).contains("The item could not be shown."));
    }

    @Test
    public void typeChoosesLensAndTarget() throws Exception {
        // The rdf:type of the item chooses both the lens and the page: a journal gets dc_hasPart
        // and an issue gets ex_contents, while an untyped item falls back to the Serial page.
        String journal = page("/typed/journal", 200);
        assertTrue(journal, journal.contains("Journal page"));
        assertTrue(journal, journal.contains("<dt>dc_hasPart</dt>"));
        String issue = page("/typed/issue-2", 200);
        assertTrue(issue, issue.contains("Issue page"));
        assertTrue(issue, issue.contains("<dt>ex_contents</dt>"));
        String untyped = page("/typed/plain", 200);
        assertTrue(untyped, untyped.contains("Serial page"));
    }

    @Test
    public void latestPublicationForwardsToTheFirstListMember() throws Exception {
        // The journal's list is followed to its first member, Issue 2, and the last segment,
        // "latest", is still passed on as the edition.
        String body = page("/latest/journal/latest", 200);
        assertTrue(body, body.contains("<h1>Issue 2</h1>"));
        assertTrue(body, body.contains("Edition: latest"));
    }

    @Test
    public void aliasRedirectsToTheWebId() throws Exception {
        // The alias is looked up by dc:identifier and answered with a 302 to the item's web id
        // plus view=full; an identifier that matches nothing gives 404.
        HttpResponse<String> response = get("/go/alias/ISSN-1234");
        assertEquals(302, response.statusCode());
        assertTrue(response.headers().firstValue("Location").get().endsWith("/journal?view=full"));
        assertEquals(404, get("/go/alias/ISSN-0000").statusCode());
    }

    @Test
    public void lifecycleOfDeletedAndMovedItemsInEveryViewHandler() throws Exception {
        // Each view handler must check the lifecycle: deleted items give 410 with the withdrawal
        // text, and moved items give 302 to /plain.
        for (String path : new String[] {"/deleted", "/facet/deleted", "/page/deleted/x", "/country/deleted/uk",
                "/typed/deleted", "/latest/deleted/latest"}) {
            assertTrue(path, page(path, 410).contains("Withdrawn by the publisher"));
        }
        for (String path : new String[] {"/moved", "/facet/moved", "/typed/moved", "/latest/moved/latest"}) {
            HttpResponse<String> moved = get(path);
            assertEquals(path, 302, moved.statusCode());
            assertTrue(path, moved.headers().firstValue("Location").get().endsWith("/plain"));
        }
        // A move that carries a message is shown as a 200 page linking to the new home rather than
        // as a redirect; a missing item through /facet is still 404.
        String withMessage = page("/moved-message", 200);
        assertTrue(withMessage, withMessage.contains("This item has a new home"));
        assertTrue(withMessage, withMessage.contains("href=\"/plain\""));
        page("/facet/nothing", 404);
    }

    @Test
    public void sparqlLensesThroughAView() throws Exception {
        // Counting works by splitting on "/hasPart>": two predicates give three pieces, so length
        // minus one is 2. Adding max=1 leaves one part, the first article, and adding from=1 skips
        // to the second.
        JSONObject summary = json("/facet/journal" + LENS + "summary&format=json");
        assertFalse(summary.has("dc_identifier"));
        String parts = "/facet/issue-2" + LENS + "parts&format=n-triples";
        assertEquals(2, page(parts, 200).split("/hasPart>").length - 1);
        String limited = page(parts + "&max=1", 200);
        assertEquals(1, limited.split("/hasPart>").length - 1);
        assertTrue(limited, limited.contains("\"First article\""));
        String offset = page(parts + "&max=1&from=1", 200);
        assertTrue(offset, offset.contains("\"Second article\""));
    }

    @Test
    public void collectionLensesThroughAView() throws Exception {
        // Both issue lenses return two issues. The contents lens keeps list order, so article-1
        // comes first, and the null lens yields an empty properties object.
        assertEquals(2, json("/facet/journal" + LENS + "issues&format=json").getJSONArray("ex_issues").length());
        assertEquals(2, json("/facet/journal" + LENS + "all-issues&format=json").getJSONArray("ex_issues").length());
        JSONArray contents = json("/facet/issue-2" + LENS + "contents&format=json").getJSONArray("ex_contents");
        assertEquals("http://example.org/content/article-1", contents.getJSONObject(0).getString("label"));
        assertEquals(0, json("/facet/journal" + LENS + "null&format=json").length());
    }

    @Test
    public void lensReadsTheModelItAppliesTo() throws Exception {
        // The old issue is found only through the archive lens, which reads the model it names;
        // with the default lens it is 404.
        assertTrue(page("/old-issue" + LENS + "archive", 200).contains("<h1>Archived issue</h1>"));
        page("/old-issue", 404);
    }

    @Test
    public void navigationItemIsOnTheFirstPage() throws Exception {
        // The first page carries the navigation item's label.
        assertTrue(page("/plain", 200).contains("Navigation: Site navigation"));
    }
}
