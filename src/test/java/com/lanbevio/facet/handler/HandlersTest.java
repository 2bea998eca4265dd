/*
 * Checks two handlers run without the handler parameters that HandlerServlet would place on the
 * request, feeding them a request built from dynamic proxies. request() builds an
 * HttpServletRequest whose methods answer from a map keyed by method name, so getAttribute, which
 * is not in the map, gives null and no parameter map is found. The first test expects the
 * context's item to be the base URI plus the path info, and lang to be "en". The second expects
 * the latest-publication id to equal the value every getParameter call returns.
 */
package com.lanbevio.facet.handler;

import static org.junit.Assert.assertEquals;

import com.lanbevio.servlet.HandlerRequest;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import org.junit.Test;

/**
 * Handlers run by a servlet that hands them no handler parameters.
 */
public class HandlersTest {
    private static final String BASE = "http://example.org/content";

    /**
     * The handler looks up only the method name and ignores the arguments; a method missing from
     * answers returns null, which the proxy machinery rejects with a NullPointerException for a
     * primitive return type.
     */
    private static <T> T proxy(Class<T> type, Map<String, Object> answers) {
        return type.cast(Proxy.newProxyInstance(HandlersTest.class.getClassLoader(), new Class[] {type},
                (proxy, method, args) -> answers.get(method.getName())));
    }

    private static HandlerRequest request(String pathInfo, String item) {
        Map<String, Object> answers = new HashMap<String, Object>();
        answers.put("getPathInfo", pathInfo);
        // getParameter answers item for every parameter name, so whichever name a handler reads,
        // it gets the same value, null in the first test.
        answers.put("getParameter", item);
        answers.put("getParameterNames", Collections.emptyEnumeration());
        // Every method of this session answers null, since its answer map is empty.
        answers.put("getSession", proxy(HttpSession.class, Collections.emptyMap()));
        return HandlerRequest.getInstance(proxy(HttpServletRequest.class, answers));
    }

    @Test
    public void contextWithoutHandlerParameters() {
        ContentItemHandler handler = new ContentItemHandler() {
            @Override
            protected String getBaseURI(HandlerRequest request) {
                return BASE;
            }
        };
        Map context = handler.getContext(request("/journal", null));
        assertEquals(BASE + "/journal", context.get("item"));
        assertEquals("en", context.get("lang"));
    }

    @Test
    public void latestPublicationIdWithoutARemovalParameter() {
        // Path info is null here, so the expected id is exactly the item value passed to
        // request().
        assertEquals(BASE + "/journal/latest",
                new LatestPublicationHandler().getContentItemId(request(null, BASE + "/journal/latest")));
    }
}
