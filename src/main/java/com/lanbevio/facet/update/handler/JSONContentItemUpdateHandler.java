package com.lanbevio.facet.update.handler;

import com.hp.hpl.jena.rdf.model.Model;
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
 * JSON handler for updating content items. Will accept a POST and build the 
 * update request with a JSONUpdateRequestFactory. If the request is not an 
 * AJAX request, the default success and error handling applies. If the 
 * request is an AJAX request, will return a JSON data structure that will 
 * contain the status and id of the content item, plus the exception message 
 * on failure.
 */
public class JSONContentItemUpdateHandler extends AbstractContentItemUpdateHandler {

    @Override
    protected UpdateRequestFactory getUpdateRequestFactory(final HandlerRequest request) { 
        // The configuration is passed on as-is, even when the attribute is absent and the value is
        // null.
        Model updateConfiguration = (Model)request.getAttribute(ContentCreationDelegate.UPDATE_CONFIGURATION_ATTRIBUTE);
        return new JSONUpdateRequestFactory(getBaseURI(request), updateConfiguration); 
    }

    @Override
    protected Target handleAfterError(final String contentItemId, final HandlerRequest request, final HandlerResponse response, Exception thrown) {
        // An AJAX failure body holds "status"="failed", the id and "exception". The id is null if
        // the failure happened before it was read.
        if (isAJAXRequest(request)) {
            getLogger().log(Level.FINEST, "Returning response to AJAX request following failed update of {0}", contentItemId);
            final Map<String, String> params = constructAjaxResponse("failed", contentItemId);
            params.put("exception", thrown.getMessage());
            return new WriterTarget(new JSONResponseWriter(params));
        } else {
            return super.handleAfterError(contentItemId, request, response, thrown);
        }
    }

    @Override
    protected Target handleAfterUpdate(final String contentItemId, final HandlerRequest request, final HandlerResponse response) {
        if (isAJAXRequest(request)) {
            getLogger().log(Level.FINEST, "Returning response to AJAX request following successful update of {0}", contentItemId);
            final Map<String, String> params = constructAjaxResponse("success", contentItemId);
            // The success response sets status 200 explicitly.
            return new WriterTarget(new JSONResponseWriter(params), HttpServletResponse.SC_OK);
        } else {
            return super.handleAfterUpdate(contentItemId, request, response);
        }
    }

    /**
     * Holds the keys "status" and "id". The failure path adds "exception" afterwards.
     */
    protected Map<String, String> constructAjaxResponse(String status, String contentItemId) {
        final Map<String, String> response = new HashMap<String, String>(2);
        response.put("status", status);
        response.put("id", contentItemId);
        return response;
    }
    
}
