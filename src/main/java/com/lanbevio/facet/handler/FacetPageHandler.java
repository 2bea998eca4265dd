package com.lanbevio.facet.handler;

import com.lanbevio.servlet.HandlerRequest;

import java.util.logging.Level;

/**
 * Handler used to retrieve content from a Facet "lens" based Searcher for an Advanced page.
 *
 * <p>Just like {@link com.lanbevio.facet.handler.FacetHandler} but the content item id
 * is taken from the path without its last segment.
 */

public class FacetPageHandler extends FacetHandler {

    @Override
    protected String getContentItemId(HandlerRequest request) {

        // Start off by checking for facet-item
        String itemId = request.getParameter(CONTENT_ITEM_PARAMETER);

        // Get start of id
        String pathInfo = request.getPathInfo();
        if (pathInfo == null) {
            pathInfo = "";
        }
        // Strip trailing slash if present
        if (pathInfo.endsWith("/")) {
            pathInfo = pathInfo.substring(0, pathInfo.length() - 1);
        }

        // Strip all after last slash 
        pathInfo = pathInfo.replaceAll("/[a-zA-Z0-9_-]+$", "");
        // If facet-item is not present, build the id from the path
        if (itemId == null) {
            // The facet-item parameter, when present, is used as the id unchanged.
            itemId = getBaseURI(request) + pathInfo;
        }
        getLogger().log(Level.FINEST, "Content Item Id = {0}", itemId);
        return itemId;
    }
}
