/*
 * Turns a content alias taken from the request path into a web identifier and redirects to it.
 * handle gets a delegate, reads the property name from handler configuration, derives the property
 * value from the path info and asks the delegate for the matching identifier. A missing value, a
 * missing identifier or ContentNotFoundException gives the "not-found" target, and a delegate
 * creation failure gives "error". Handler parameters prefixed "facetParamVariable-" are appended
 * to the redirect as a query string.
 */
package com.lanbevio.facet.handler;

import com.lanbevio.facet.delegate.ContentDelegate;
import com.lanbevio.facet.lifecycle.ContentNotFoundException;
import com.lanbevio.servlet.HandlerException;
import com.lanbevio.servlet.HandlerRequest;
import com.lanbevio.servlet.HandlerResponse;
import com.lanbevio.servlet.HandlerRuntimeException;
import com.lanbevio.servlet.HandlerUtils;
import com.lanbevio.servlet.InternalRedirectTarget;
import com.lanbevio.servlet.Target;
import com.lanbevio.util.ObjectFactoryException;

import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

/**
 * This handler allows you to redirect content requests using a content's alias
 *
 */
public class ContentAliasHandler extends AbstractFacetHandler {

    public static final String PROPERTY_NAME = "facetPropertyName";
    public static final String PATH_ELEMENT = "facetPathElement";
    public static final String REDIRECT_QUERY_PARAMS = "facetRedirectQueryParam";
    public static final String RESOLVE_PROPERTY = "facetResolveProperty";
    public static final String PROPERTY_BASE_URI = "facetPropertyBaseURI";
    private static final String PARAMVAR = "facetParamVariable" + "-";

    public Target handle(HandlerRequest request, HandlerResponse response)
            throws HandlerException, HandlerRuntimeException {
        // Each path through the try block reassigns target. A HandlerRuntimeException from a
        // missing property name or property base URI is not caught here and propagates to the
        // caller.
        Target target = getTarget(request, "error");
        try {
            ContentDelegate delegate = getDelegate(request);
            String propertyName = getPropertyName(request);
            String propertyValue = getPropertyValue(request);
            if (propertyValue == null) {
                getLogger().log(Level.FINE, "Content Not Found");
                target = getTarget(request, "not-found");
            } else {
                String contentId = delegate.getWebIdentifier(propertyName, propertyValue);
                if (contentId == null) {
                    getLogger().log(Level.FINE, "Content Not Found");
                    target = getTarget(request, "not-found");
                } else {
                    // addHandlerParameters is evaluated up to three times. With no prefixed
                    // parameters it yields an empty string, so the redirect goes to the bare
                    // content id.
                    if (addHandlerParameters(request) != null) {
                        getLogger().log(Level.FINE, "Redirecting to:" + contentId + addHandlerParameters(request));
                        target = new InternalRedirectTarget(contentId + addHandlerParameters(request));
                    } else {
                        target = new InternalRedirectTarget(contentId);
                    }
                }
            }
        } catch (ContentNotFoundException notFound) {
            getLogger().log(Level.FINE, "Content Not Found");
            target = getTarget(request, "not-found");
        } catch (ObjectFactoryException ofe) {
            getLogger().log(Level.SEVERE, "Unable to create delegate", ofe);
            target = getTarget(request, "error");
        }
        return target;
    }

    /**
     * For example, facetParamVariable-page=2 and facetParamVariable-sort=date give
     * "?page=2&sort=date", in the map's iteration order. An empty string is returned when the map
     * is null or no key has the prefix, and values are appended as their String.valueOf text.
     */
    public String addHandlerParameters(HandlerRequest request) {
        Map handlerParameters = HandlerUtils.getHandlerParameters(request);
        String queryParameters = "";
        if (handlerParameters == null)
            return queryParameters;
        Iterator iter = handlerParameters.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = String.valueOf(entry.getKey());
            if (key.startsWith(PARAMVAR)) {
                if (queryParameters.equals("")) {
                    queryParameters = "?" + key.substring(PARAMVAR.length()) + "=" + String.valueOf(entry.getValue());
                } else {
                    queryParameters = queryParameters + "&" + key.substring(PARAMVAR.length()) + "=" + String.valueOf(entry.getValue());
                }
            }
        }
        return queryParameters;
    }
    

    /**
     * Trace: path info "/alias/news/" yields "news/", and trimming the slash gives "news". With
     * resolving on and property base URI "b", the result is "b/news". Resolving without a
     * configured base URI throws HandlerRuntimeException.
     */
    protected String getPropertyValue(HandlerRequest request) {
        String result = getPropertyValue(request, request.getPathInfo());
        if (result.endsWith("/")) result = result.substring(0, result.length() - 1);
        if (!isResolvingProperties(request))
            return result;
        String base = getBaseURI(request, PROPERTY_BASE_URI);
        if (base == null)
            throw new HandlerRuntimeException(this, "Handler not configured with " + PROPERTY_BASE_URI);
        result = base + "/" + result;
        return result;
    }

    /**
     * Without a configured path element, the first segment is dropped. With element n, n leading
     * segments are stripped one at a time; for example "/a/b/c" with n=2 becomes "b/c" and then
     * "c", and n=0 keeps the whole path info.
     */
    protected String getPropertyValue(HandlerRequest request, String pathInfo) {
        String result;
        int i = getPathElement(request);
        if (i == -1) {
            // When there is no second slash, indexOf gives -1, so i is 0 and the whole path,
            // leading slash included, is returned; "/news" stays "/news".
            i = pathInfo.indexOf("/", 1) + 1;
            result = pathInfo.substring(i);
        } else {
            String path = pathInfo;
            while (i > 0) {
                int index = path.indexOf("/", 1) + 1;
                path = path.substring(index);
                i--;
            }
            result = path;
        }
        return result;
    }

    /**
     * Returns -1 when the element is not configured. A non-numeric value makes Integer.parseInt
     * throw NumberFormatException.
     */
    protected int getPathElement(HandlerRequest request) {
        int NOT_CONFIGURED = -1;
        Map handlerParams = HandlerUtils.getHandlerParameters(request);
        if (handlerParams == null)
            return NOT_CONFIGURED;
        String elementStr = getHandlerParameter(request, PATH_ELEMENT);
        if (elementStr == null)
            return NOT_CONFIGURED;  // Not configured
        return Integer.parseInt(elementStr);
    }

    /**
     * The property name is required configuration: without it every request fails with
     * HandlerRuntimeException, because handle does not catch it.
     */
    protected String getPropertyName(HandlerRequest request) {
        String result = getHandlerParameter(request, PROPERTY_NAME);
        if (result != null)
            return result;
        throw new HandlerRuntimeException(this, "Handler not configured with " + PROPERTY_NAME);
    }

    protected boolean isResolvingProperties(HandlerRequest request) {
        return getBooleanHandlerParameter(request, RESOLVE_PROPERTY);
    }

    /**
     * Returns the raw configured string, or null when there are no handler parameters or the key
     * is missing.
     */
    protected String getRedirectQueryParameters(HandlerRequest request) {
        Map handlerParams = HandlerUtils.getHandlerParameters(request);
        if (handlerParams == null)
            return null;
        String paramNames = getHandlerParameter(request, REDIRECT_QUERY_PARAMS);
        if (paramNames == null)
            return null;  // Not configured

        return paramNames;
    }

    @Override
    protected String getViewId(HandlerRequest request) {
        return "facet.redirect";
    }

}
