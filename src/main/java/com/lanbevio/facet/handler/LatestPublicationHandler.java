/*
 * Resolves a request to a content item, takes the first item in that item's first list-valued
 * property, and forwards to a URI built from that item's web id. handle drives the flow: it reads
 * the lens and item id, fetches the item through the delegate and derives the latest id with
 * getLatestItem. It then collects forward parameters from handler parameters carrying the
 * "requestParam-" prefix with addHandlerParameters, flattens them with getRequestParam, and wraps
 * the id with the configured prefix and suffix in getLatestURI. Lifecycle exceptions from the
 * delegate are mapped to the gone, moved, not-found or error targets.
 */
package com.lanbevio.facet.handler;

import com.lanbevio.facet.content.ContentItem;
import com.lanbevio.facet.delegate.ContentDelegate;
import com.lanbevio.facet.lens.MissingLensException;
import com.lanbevio.facet.lifecycle.ContentGoneException;
import com.lanbevio.facet.lifecycle.ContentMovedException;
import com.lanbevio.facet.lifecycle.ContentNotFoundException;
import com.lanbevio.servlet.ForwardTarget;
import com.lanbevio.servlet.HandlerException;
import com.lanbevio.servlet.HandlerRequest;
import com.lanbevio.servlet.HandlerResponse;
import com.lanbevio.servlet.HandlerRuntimeException;
import com.lanbevio.servlet.HandlerUtils;
import com.lanbevio.servlet.Target;
import com.lanbevio.util.ObjectFactoryException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class LatestPublicationHandler extends AbstractContentItemHandler {

    /**
     * Handler parameter names for the text placed before and after the item id in the forward URI,
     * and for a fragment cut from the content item id before lookup.
     */
    private static final String URL_PREFIX = "urlForwardPrefix",
            URL_SUFFIX = "urlForwardSuffix",
            REMOVE_FROM_CONTENTID = "removeUriPartFromContentItem";
    /**
     * Marks handler parameters that become forward parameters; the prefix is stripped, so
     * "requestParam-page" becomes "page".
     */
    private static final String FORWARD_REQUEST_PARAMS = "requestParam-";

    public Target handle(HandlerRequest request,
                         HandlerResponse response) throws HandlerException,
            HandlerRuntimeException {
        try {
            ContentDelegate delegate = getDelegate(request);

            String lensId = getLensId(request);
            // An absent or empty lens or item id ends the request at the error target before the
            // delegate is asked for anything.
            if (lensId == null || "".equals(lensId)) {
                getLogger().log(Level.SEVERE, "Unable to identify lens");
                return getTarget(request, "error");
            }

            // Uses the override below: the request parameter first, then the path interpreter,
            // with the configured fragment removed.
            String contentItemId = getContentItemId(request);
            if (contentItemId == null || "".equals(contentItemId)) {
                getLogger().log(Level.SEVERE, "Unable to identify content item");
                return getTarget(request, "error");
            }
            // The context given to the delegate carries only the item id, under the key "item".
            Map<String, String> context = new HashMap<String, String>();
            context.put("item", contentItemId);
            getLogger().log(Level.FINEST, "Content item {0}", contentItemId);

            ContentItem item = delegate.getContentItem(contentItemId,
                    lensId,
                    context);
            getLogger().log(Level.FINEST, "Retrieved content item {0}", item.getId());
            // The forward points at the latest version rather than the requested item; when no
            // property holds a list this is the empty string, and the URI is just prefix plus
            // suffix.
            String latestItemId = getLatestItem(item);

            //for any url forward request params
            Map<String, String> additionalRequestMap = addHandlerParameters(request);
            getLogger().log(Level.FINE, "Getting handler parameters", additionalRequestMap);

            Object[] params = getRequestParam(additionalRequestMap);

            String forwardURI = getLatestURI(request, latestItemId);

            getLogger().log(Level.FINE, "Latest Item {0}", latestItemId);
            // params holds alternating names and values, in the order the map iterates.
            return new ForwardTarget(forwardURI, params);

        } catch (ContentGoneException gone) {
            getLogger().log(Level.FINE, "Content Gone");
            request.setAttribute("message", gone.getMessage());
            return getTarget(request, "gone");
        } catch (ContentMovedException moved) {
            getLogger().log(Level.FINE, "Content Moved");
            // handleMovedContent decides the target for moved content from the exception.
            return handleMovedContent(request, moved);
        } catch (ContentNotFoundException notFound) {
            getLogger().log(Level.FINE, "Content Not Found");
            return getTarget(request, "not-found");
        } catch (ObjectFactoryException ofe) {
            getLogger().log(Level.SEVERE, "Unable to create delegate", ofe);
            return getTarget(request, "error");
        } catch (MissingLensException mle) {
            getLogger().log(Level.SEVERE, "Unable to create lens", mle);
            return getTarget(request, "error");
        } catch (Exception e) {
            getLogger().log(Level.SEVERE, "Exception with defining request parameters", e);
            return getTarget(request, "error");
        }
    }

    /**
     * Builds the forward URI by wrapping the item with the configured
     * prefix and suffix handler parameters.
     *
     * @param request
     * @param item
     * @return latestURI forward location for handler
     */
    public String getLatestURI(HandlerRequest request, String item) {
        // Example: prefix "/content/", item "abc" and suffix "/latest" give "/content/abc/latest".
        // An absent prefix or suffix adds nothing.
        return getHandlerParameter(request, URL_PREFIX, "") + item + getHandlerParameter(request, URL_SUFFIX, "");
    }

    /**
     * retrieves first item from latest version list in attached properties
     *
     * @param item
     * @return the web id of the first item in the list, or an empty string
     */
    protected String getLatestItem(ContentItem item) {
        // Takes the first value that is a List and returns the web id of its first element;
        // non-list values are skipped, and when several lists exist the map's iteration order
        // decides which one wins.
        Map map = item.getProperties();
        List<ContentItem> contentList = new ArrayList<ContentItem>();
        String latestItem = "";
        Iterator contentIt = map.keySet().iterator();
        while (contentIt.hasNext()) {
            Object key = contentIt.next();
            Object value = map.get(key);
            if (value instanceof List) {
                contentList = (List<ContentItem>) value;
                latestItem = contentList.get(0).getWebId();
                getLogger().log(Level.FINEST, "Returning item :" + latestItem);
                return latestItem;
            }
        }

        return latestItem;
    }

    /**
     * {@inheritDoc}
     */
    public Map<String, String> addHandlerParameters(HandlerRequest request) {
        // Returns an empty map rather than null when no handler parameters exist, so
        // getRequestParam can always size its array. Example: {"requestParam-page": "2",
        // "urlForwardPrefix": "/x/"} gives {"page": "2"}.
        Map<String, String> handlerParameters = HandlerUtils.getHandlerParameters(request);
        Map<String, String> parameters = new HashMap<String, String>();
        if (handlerParameters == null) {
            return parameters;
        }
        Iterator iter = handlerParameters.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            // Keys and values are turned into text with String.valueOf, so a null value becomes
            // the string "null".
            String key = String.valueOf(entry.getKey());
            if (key.startsWith(FORWARD_REQUEST_PARAMS)) {//check whether the forward request
                //parameter prefix is at the beginning of the key
                parameters.put((key.substring(FORWARD_REQUEST_PARAMS.length())), String.valueOf(entry.getValue()));
            }
        }
        return parameters;
    }

    /**
     * {@inheritDoc}
     */
    public Object[] getRequestParam(Map requestParameters) throws Exception {
        // Two slots per entry: {page=2, sort=date} becomes [page, 2, sort, date], with the pair
        // order following the map's iteration. An empty map yields an empty array.
        int paramSize = requestParameters.size() * 2;
        Object[] param = new Object[paramSize];
        Iterator it = requestParameters.entrySet().iterator();
        int i = 0;
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            param[i] = pairs.getKey();
            i++;
            param[i] = pairs.getValue();
            i++;
        }

        getLogger().log(Level.FINEST, "param:" + param);

        return param;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getContentItemId(HandlerRequest request) {
        // The request parameter takes precedence; the path interpreter is consulted only when the
        // parameter is missing.
        String itemId = request.getParameter(CONTENT_ITEM_PARAMETER);
        if (itemId == null) {
            PathInterpreter interpreter = getPathInterpreter(request);
            itemId = interpreter.getContentItemId();
        }
        // The configured part, when there is one, is cut from the id.
        String removal = getHandlerParameter(request, REMOVE_FROM_CONTENTID);
        // Every occurrence of the fragment is removed, not only a leading one: removing "/v1" from
        // "/v1/a/v1" gives "/a".
        if (itemId != null && removal != null) {
            itemId = itemId.replace(removal, "");
        }
        getLogger().log(Level.FINEST, "Content Item Id = {0}", itemId);
        return itemId;
    }

    @Override
    protected String getViewId(HandlerRequest request) {
        // The view id is fixed and does not depend on the request.
        return "content.serial";
    }
}
