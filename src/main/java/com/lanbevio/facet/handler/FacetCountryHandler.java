package com.lanbevio.facet.handler;

import com.lanbevio.facet.delegate.ContentDelegate;
import com.lanbevio.facet.lens.MissingLensException;
import com.lanbevio.facet.lifecycle.ContentGoneException;
import com.lanbevio.facet.lifecycle.ContentMovedException;
import com.lanbevio.facet.lifecycle.ContentNotFoundException;
import com.lanbevio.servlet.HandlerException;
import com.lanbevio.servlet.HandlerRequest;
import com.lanbevio.servlet.HandlerResponse;
import com.lanbevio.servlet.HandlerRuntimeException;
import com.lanbevio.servlet.Target;
import com.lanbevio.util.ObjectFactoryException;

import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Uses FacetPageHandler's content item id (the path without its last segment) and also exposes the
 * country code as a request attribute.
 */
public class FacetCountryHandler extends FacetPageHandler {

    public static final String COUNTRY = "country";

    @Override
    public Target handle(HandlerRequest request, HandlerResponse response)
            throws HandlerException, HandlerRuntimeException {
        try {
            ContentDelegate delegate = getDelegate(request);

            String lensId = getLensId(request);
            if (lensId == null || "".equals(lensId)) {
                getLogger().log(Level.SEVERE, "Unable to identify lens");
                return getTarget(request, "error");
            }

            String contentItemId = getContentItemId(request);
            if (contentItemId == null || "".equals(contentItemId)) {
                getLogger().log(Level.SEVERE,
                        "Unable to identify content item");
                return getTarget(request, "error");
            }
            // Country codes are stored upper case. When neither facet-item nor a matching last
            // segment is present there is no country, which is an error like a missing item.
            String countryId = getCountryId(request);
            if (countryId == null) {
                getLogger().log(Level.SEVERE, "Unable to identify country");
                return getTarget(request, "error");
            }

            // Country ones always upper case
            countryId = countryId.toUpperCase();

            // Set before getResponse so the view can read it. Passing a null outcome makes
            // getResponse pick the "view" target.
            request.setAttribute(COUNTRY, countryId);

            return getResponse(request, response, delegate, lensId,
                    contentItemId, null);

        } catch (ContentGoneException gone) {
            getLogger().log(Level.FINE, "Content Gone");
            request.setAttribute(MESSAGE, gone.getMessage());
            return getTarget(request, "gone");
        } catch (ContentMovedException moved) {
            getLogger().log(Level.FINE, "Content Moved");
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
        }
    }

    /**
     * Example: "/x/uk/" gives "uk" (upper-cased by the caller). A four-letter or numeric last
     * segment, or no path info, leaves the facet-item value in place.
     */
    protected String getCountryId(HandlerRequest request) {

        // Start off with the facet-item parameter
        String countryId = request.getParameter(CONTENT_ITEM_PARAMETER);

        // Get start of id
        String pathInfo = request.getPathInfo();
        if (pathInfo == null) {
            pathInfo = "";
        }
        // Strip trailing slash if present
        if (pathInfo.endsWith("/")) {
            pathInfo = pathInfo.substring(0, pathInfo.length() - 1);
        }

        // A two or three letter last path segment is taken as the country id
        Matcher m = Pattern.compile("/([a-zA-Z]{2,3})$").matcher(pathInfo);
        // A matching path segment overrides the facet-item parameter.
        if (m.find()) {
            countryId = m.group(1);
        }
        getLogger().log(Level.FINEST, "Country Item Id = {0}",
                    countryId);
        return countryId;
    }

}
