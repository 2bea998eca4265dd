/*
 * Drives the create, update and property endpoints with JSON and form posts, then checks the
 * results by fetching the item pages. The ajax flag on post adds the XMLHttpRequest header, and
 * the endpoint then answers with a JSON status object; without it the tests expect redirects or
 * error statuses. Each test creates its own item ids, so tests do not depend on one another's
 * writes, although all of them share one store.
 */
package com.lanbevio.facet;

import static com.lanbevio.facet.WebApp.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The create, update and property endpoints through the web application; each test works on
 * items it creates.
 */
public class UpdateEndpointsTest {
    /**
     * JSON fragment that declares the dc and ex prefixes, so item bodies can write dc:title and
     * ex:Article.
     */
    private static final String NAMESPACES =
            "\"@namespaces\":{\"dc\":\"http://purl.org/dc/elements/1.1/\",\"ex\":\"http://example.org/ns/\"}";
    private static final String DC = "http://purl.org/dc/elements/1.1/";

    @BeforeClass
    public static void start() throws Exception {
        WebApp.start();
    }

    /**
     * With ajax set, the X-Requested-With header asks for a JSON answer rather than a redirect.
     */
    private static HttpResponse<String> post(String path, String type, String body, boolean ajax) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(WebApp.uri(path))
                .header("Content-Type", type).POST(BodyPublishers.ofString(body));
        if (ajax) {
            request.header("X-Requested-With", "XMLHttpRequest");
        }
        return WebApp.post(request);
    }

    private static HttpResponse<String> postJson(String path, String json, boolean ajax) throws Exception {
        return post(path, "application/json", json, ajax);
    }

    private static HttpResponse<String> postForm(String path, String form, boolean ajax) throws Exception {
        return post(path, "application/x-www-form-urlencoded", form, ajax);
    }

    private static String item(String contents) {
        return "{" + NAMESPACES + ",\"@contents\":[" + contents + "]}";
    }

    private static void create(String path, String title) throws Exception {
        String id = "http://example.org/content" + path;
        assertEquals(302, postJson("/create", item("{\"@id\":\"" + id + "\",\"dc:title\":\"" + title + "\"}"), false)
                .statusCode());
    }

    @Test
    public void createWithTheSimpleAssignerAnswersAjaxAndShowsThePage() throws Exception {
        HttpResponse<String> created = postJson("/create",
                item("{\"@type\":\"ex:Article\",\"dc:identifier\":\"a7\",\"dc:title\":\"New article\"}"), true);
        JSONObject answer = new JSONObject(created.body());
        assertEquals("success", answer.getString("status"));
        assertEquals("http://example.org/content/articles/a7", answer.getString("id"));
        assertTrue(get("/articles/a7").body().contains("<h1>New article</h1>"));

        HttpResponse<String> again = postJson("/create",
                item("{\"@type\":\"ex:Article\",\"dc:identifier\":\"a7\",\"dc:title\":\"Other\"}"), true);
        assertEquals("Item already exists: /articles/a7", new JSONObject(again.body()).getString("exception"));
    }

    @Test
    public void createWithTheImplAssignerRedirectsToTheItem() throws Exception {
        // The note type gets an id assigned under /note/ whose tail is not known in advance, so
        // the path is cut from the Location header at "/note/".
        HttpResponse<String> created = postJson("/create",
                item("{\"@type\":\"http://example.org/content/note\",\"dc:title\":\"A note\"}"), false);
        assertEquals(302, created.statusCode());
        String location = created.headers().firstValue("Location").get();
        String path = location.substring(location.indexOf("/note/"));
        String page = get(path).body();
        assertTrue(location + page, page.contains("<h1>A note</h1>"));
    }

    @Test
    public void createRedirectsToSuccessUrlAndReportsEmptyData() throws Exception {
        // success-url replaces the item as the redirect target and gets is-success=true appended.
        // An empty body gives "No data in request" for ajax and 500 otherwise.
        HttpResponse<String> created = postJson("/create?success-url=/done",
                item("{\"@id\":\"http://example.org/content/c1\",\"dc:title\":\"C1\"}"), false);
        assertTrue(created.headers().firstValue("Location").get().endsWith("/done?is-success=true"));
        assertEquals("No data in request", new JSONObject(postJson("/create", "", true).body()).getString("exception"));
        assertEquals(500, postJson("/create", "", false).statusCode());
    }

    @Test
    public void updateReplacesTheLensViewOfTheItem() throws Exception {
        // The update replaces what the lens shows, so the old title must be gone. A GET on /update
        // is 400, and an empty ajax post reports status "failed".
        create("/u1", "Before");
        HttpResponse<String> updated = postJson("/update/u1",
                item("{\"@id\":\"http://example.org/content/u1\",\"dc:title\":\"After\"}"), true);
        JSONObject answer = new JSONObject(updated.body());
        assertEquals("success", answer.getString("status"));
        assertEquals("http://example.org/content/u1", answer.getString("id"));
        String page = get("/u1").body();
        assertTrue(page, page.contains("<h1>After</h1>"));
        assertTrue(page, !page.contains("Before"));
        assertEquals(302, postJson("/update/u1",
                item("{\"@id\":\"http://example.org/content/u1\",\"dc:title\":\"Again\"}"), false).statusCode());
        assertEquals(400, get("/update/u1").statusCode());
        assertEquals("failed", new JSONObject(postJson("/update/u1", "", true).body()).getString("status"));
    }

    @Test
    public void propertyUpdatesAreStored() throws Exception {
        create("/p1", "Property target");
        // LITERAL stores a plain value, and the ajax answer is the stored value itself.
        HttpResponse<String> literal = postForm("/property/p1",
                "type=LITERAL&property=" + DC + "description&value=Described", true);
        assertEquals("Described", literal.body());
        assertTrue(get("/p1").body().contains("<dt>dc_description</dt><dd>Described</dd>"));

        // ASSOCIATION links to another item; the page renders it as a link to that item's web id.
        assertEquals(302, postForm("/property/p1",
                "type=ASSOCIATION&property=" + DC + "relation&value=http://example.org/content/journal", false)
                .statusCode());
        assertTrue(get("/p1").body().contains("<dt>dc_relation</dt><dd><a href=\"/journal\">"));

        create("/p2", "Appended");
        // APPEND adds p2 to p1's ex:parts list and, through referenceProperty, also writes
        // dc:isPartOf from p2 back to p1.
        postForm("/property/p1", "type=APPEND&property=http://example.org/ns/parts&value=http://example.org/content/p2"
                + "&referenceProperty=" + DC + "isPartOf", false);
        assertTrue(get("/p1").body().contains("<li><a href=\"/p2\">"));
        assertTrue(get("/p2").body().contains("<dt>dc_isPartOf</dt><dd><a href=\"/p1\">"));
    }

    @Test
    public void propertyUpdateRefusesMissingTypeAndGoneItems() throws Exception {
        // A missing type is 400, a deleted item 410 and an unknown item 404, each checked before
        // any write.
        assertEquals(400, postForm("/property/plain", "property=" + DC + "title&value=x", false).statusCode());
        assertEquals(410, postForm("/property/deleted", "type=LITERAL&property=" + DC + "title&value=x", false)
                .statusCode());
        assertEquals(404, postForm("/property/nothing", "type=LITERAL&property=" + DC + "title&value=x", false)
                .statusCode());
    }
}
