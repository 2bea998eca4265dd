/*
 * Creates a content item from a POST. After the method check, the subclass's UpdateRequestFactory
 * parses the request into an UpdateRequest, the target model URI is read from a handler parameter,
 * and a creation delegate performs the create. On success handleAfterUpdate gets the id carried by
 * the parsed request. Each failure is logged and passed to the overridable three-argument
 * handleAfterError.
 */
package com.lanbevio.facet.update.handler;

import com.lanbevio.facet.data.DATA;
import com.lanbevio.facet.update.delegate.AbstractModificationDelegateFactory;
import com.lanbevio.facet.update.delegate.ContentCreationDelegate;
import com.lanbevio.facet.update.delegate.ContentCreationException;
import com.lanbevio.facet.update.delegate.InvalidDataException;
import com.lanbevio.facet.update.delegate.ModificationDelegateFactory;
import com.lanbevio.facet.update.delegate.UpdateRequest;
import com.lanbevio.servlet.HandlerException;
import com.lanbevio.servlet.HandlerRequest;
import com.lanbevio.servlet.HandlerResponse;
import com.lanbevio.servlet.HandlerRuntimeException;
import com.lanbevio.servlet.Target;
import com.lanbevio.util.ObjectFactoryException;

import java.util.logging.Level;

public abstract class AbstractContentItemCreationHandler extends AbstractUpdateHandler {

    /**
     * Handler parameter that names the model to create into; DATA.DEFAULT_MODEL_ID is used when it
     * is absent.
     */
    private static final String MODEL_URI = "modelURI";

    public Target handle(final HandlerRequest request, final HandlerResponse response) throws HandlerException, HandlerRuntimeException {
        // Called outside the try, so a non-POST request escapes as HandlerException instead of
        // reaching handleAfterError.
        validateRequest(request);
        try {
            getLogger().log(Level.FINE, "Parsing data to create resource");
            UpdateRequest updateRequest = getUpdateRequest(request);
            String modelURI = getModelURI(request);
            getLogger().log(Level.FINE, "Performing create of {0} in {1}", new Object[]{updateRequest.getItemId(), modelURI});

            ContentCreationDelegate modificationDelegate = getContentCreationDelegate(request);
            modificationDelegate.create(modelURI, updateRequest);
            getLogger().log(Level.FINEST, "Create successfully completed");
            // The id reported on success comes from the parsed UpdateRequest, not from a request
            // parameter.
            return handleAfterUpdate(updateRequest.getItemId(), request, response);
        } catch (ObjectFactoryException ofe) {
            getLogger().log(Level.SEVERE, "Unable to create delegate", ofe);
            return handleAfterError(request, response, ofe);
        } catch (InvalidDataException ide) {
            getLogger().log(Level.SEVERE, "Cannot update due to badly formatted data", ide);
            return handleAfterError(request, response, ide);
        } catch (ContentCreationException ce) {
            getLogger().log(Level.SEVERE, "Unable to create item", ce);
            return handleAfterError(request, response, ce);
        } catch (Exception e) {
            getLogger().log(Level.SEVERE, "Unexpected error when updating item", e);
            return handleAfterError(request, response, e);
        }
    }

    protected Target handleAfterError(HandlerRequest request, HandlerResponse response, Exception thrown) {
        // No item exists when creation fails, so the content item id is null and the target name
        // is always error.
        return handleAfterError(null, request, response, thrown, "error");
    }

    protected UpdateRequest getUpdateRequest(final HandlerRequest request) throws InvalidDataException {
        UpdateRequestFactory factory = getUpdateRequestFactory(request);
        // A subclass that returns no factory is reported as a runtime error; the general catch in
        // handle then routes it to handleAfterError.
        if (factory == null) {
            throw new HandlerRuntimeException(this, "Sub-class did not properly create an instance of UpdateRequestFactory");
        }
        return factory.getUpdateRequest(request);
    }

    protected abstract UpdateRequestFactory getUpdateRequestFactory(final HandlerRequest request);

    protected ContentCreationDelegate getContentCreationDelegate(final HandlerRequest request) throws ObjectFactoryException {
        // The factory class is resolved through the service locator on each call, and the
        // two-argument form selects the default creation environment entry.
        ModificationDelegateFactory delegateFactory = AbstractModificationDelegateFactory.create(getServiceLocator());
        return delegateFactory.getContentCreationDelegate(request, getBaseURI(request));
    }

    protected String getModelURI(final HandlerRequest request) {
        return getHandlerParameter(request, MODEL_URI, DATA.DEFAULT_MODEL_ID);
    }

    @Override
    protected String getViewId(HandlerRequest request) {
        return "facet.create";
    }

}
