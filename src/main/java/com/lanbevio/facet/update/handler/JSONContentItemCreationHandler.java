package com.lanbevio.facet.update.handler;

import com.hp.hpl.jena.rdf.model.Model;
import com.lanbevio.facet.lifecycle.ContentGoneException;
import com.lanbevio.facet.lifecycle.ContentNotFoundException;
import com.lanbevio.facet.update.delegate.ContentCreationDelegate;
import com.lanbevio.servlet.HandlerRequest;
import com.lanbevio.servlet.HandlerResponse;
import com.lanbevio.servlet.Target;
import com.lanbevio.servlet.WriterTarget;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletResponse;

/**
 * JSON handler for creating content items. Will accept a POST and build the 
 * creation request with a JSONUpdateRequestFactory. If the request is not an 
 * AJAX request, the default success and error handling applies. If the 
 * request is an AJAX request, will return a JSON data structure that will 
 * contain the status and id of the newly created content item on success, 
 * or the exception message on failure.
 */
public class JSONContentItemCreationHandler extends AbstractContentItemCreationHandler {

    @Override
    protected UpdateRequestFactory getUpdateRequestFactory(final HandlerRequest request) { 
        // The configuration is passed on as-is, even when the attribute is absent and the value is
        // null.
        Model updateConfiguration = (Model)request.getAttribute(ContentCreationDelegate.UPDATE_CONFIGURATION_ATTRIBUTE);
        return new JSONUpdateRequestFactory(getBaseURI(request), updateConfiguration); 
    }

    @Override
    protected Target handleAfterError(final HandlerRequest request, final HandlerResponse response, Exception thrown) {
        // An AJAX failure body holds only "exception", with no status or id, because nothing was
        // created. No status code is passed here, unlike the success path.
        if (isAJAXRequest(request)) {
            getLogger().log(Level.FINEST, "Returning response to AJAX request following failed creation attempt");
            final Map<String, String> params = new HashMap<String, String>(2);
            params.put("exception", thrown.getMessage());
            return new WriterTarget(new JSONResponseWriter(params));
        } else {
            return super.handleAfterError(request, response, thrown);
        }
    }

    @Override
    protected Target handleAfterUpdate(final String contentItemId, final HandlerRequest request, final HandlerResponse response) {
        if (isAJAXRequest(request)) {
            getLogger().log(Level.FINEST, "Returning response to AJAX request following successful creation of {0}", contentItemId);
            final Map<String, String> params = constructAjaxResponse("success", contentItemId);
            // The success response sets status 200 explicitly.
            return new WriterTarget(new JSONResponseWriter(params), HttpServletResponse.SC_OK);
        } else {
            return super.handleAfterUpdate(contentItemId, request, response);
        }
    }

    /**
     * Initial capacity 2 matches the two entries, "status" and "id".
     */
    protected Map<String, String> constructAjaxResponse(String status, String contentItemId) {
        final Map<String, String> response = new HashMap<String, String>(2);
        response.put("status", status);
        response.put("id", contentItemId);
        return response;
    }
    
    private int getStatus(Exception thrown) {
        if(thrown instanceof ContentNotFoundException) {
            return HttpServletResponse.SC_NOT_FOUND;
        } else if(thrown instanceof ContentGoneException) {
            return HttpServletResponse.SC_GONE;
        } else {
            return HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
        }
    }
}
