/*
 * Runs a whole-item update through a ContentUpdateDelegate. The content item id and lens id come
 * from the request, and the payload is parsed by a subclass-supplied UpdateRequestFactory.
 * Subclasses supply that factory and may override the after-update and four-argument after-error
 * hooks. Those hooks receive the item id, so a response can name the item.
 */
package com.lanbevio.facet.update.handler;

import com.lanbevio.facet.delegate.ContentDelegate;
import com.lanbevio.facet.lens.MissingLensException;
import com.lanbevio.facet.lifecycle.ContentGoneException;
import com.lanbevio.facet.lifecycle.ContentMovedException;
import com.lanbevio.facet.lifecycle.ContentNotFoundException;
import com.lanbevio.facet.update.delegate.AbstractModificationDelegateFactory;
import com.lanbevio.facet.update.delegate.ContentModificationException;
import com.lanbevio.facet.update.delegate.ContentUpdateDelegate;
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

/**
 * Abstract update handler for updates to content items. This update handler 
 * will firstly ensure that the request is a POST, then obtain a content 
 * delegate, the lens and the content item id, and perform the update through 
 * an update delegate. If the update is successful the target from 
 * handleAfterUpdate is returned, otherwise the caught exception is passed 
 * to handleAfterError.
 */
public abstract class AbstractContentItemUpdateHandler extends AbstractUpdateHandler {

    public Target handle(final HandlerRequest request, final HandlerResponse response) throws HandlerException, HandlerRuntimeException {
        // Declared outside the try so every catch can pass along whatever id was read, which is
        // still null if the failure came before it.
        String contentItemId = null;
        validateRequest(request);
        try {
            // The content delegate is fetched before the lens and item checks, so a failure here
            // is handled even when the lens id is missing.
            ContentDelegate delegate = getDelegate(request);
            String lensId = getLensId(request);
            // A missing or empty lens id returns the error target directly and never calls
            // handleAfterError, so overriding hooks do not see this case.
            if (lensId == null || "".equals(lensId)) {
                getLogger().log(Level.SEVERE, "Unable to identify lens");
                return getTarget(request, "error");
            } else {
                contentItemId = getContentItemId(request);
                // An empty item id is handled the same way as a missing lens id: error target, no
                // handleAfterError.
                if (contentItemId == null || "".equals(contentItemId)) {
                    getLogger().log(Level.SEVERE, "Unable to identify content item");
                    return getTarget(request, "error");
                }
            }
            getLogger().log(Level.FINE, "Performing update on {0} using base lens of {1}", new Object[]{contentItemId, lensId});
            ContentUpdateDelegate modificationDelegate = getContentUpdateDelegate(request, delegate);
            // Parsing happens only after the delegate is obtained, so a delegate failure is
            // reported before any payload is read.
            UpdateRequest updateRequest = getUpdateRequest(request);
            getLogger().log(Level.FINEST, "Processing update to {0}", updateRequest.getItemId());
            // The item is named by the id read from the request; the id in the parsed
            // UpdateRequest is only logged.
            modificationDelegate.update(contentItemId, lensId, updateRequest);
            getLogger().log(Level.FINEST, "Update successfully completed");
            return handleAfterUpdate(contentItemId, request, response);
        } catch (ContentGoneException gone) {
            getLogger().log(Level.FINE, "Content Gone");
            return handleAfterError(contentItemId, request, response, gone);
        } catch (ContentMovedException moved) {
            getLogger().log(Level.FINE, "Content Moved");
            return handleAfterError(contentItemId, request, response, moved);
        } catch (ContentNotFoundException notFound) {
            getLogger().log(Level.FINE, "Content Not Found");
            return handleAfterError(contentItemId, request, response, notFound);
        } catch (ObjectFactoryException ofe) {
            getLogger().log(Level.SEVERE, "Unable to create delegate", ofe);
            return handleAfterError(contentItemId, request, response, ofe);
        } catch (MissingLensException mle) {
            getLogger().log(Level.SEVERE, "Unable to create lens", mle);
            return handleAfterError(contentItemId, request, response, mle);
        } catch (InvalidDataException ide) {
            getLogger().log(Level.SEVERE, "Cannot update due to badly formatted data", ide);
            return handleAfterError(contentItemId, request, response, ide);
        } catch (ContentModificationException cme) {
            getLogger().log(Level.SEVERE, "Unable to update item", cme);
            return handleAfterError(contentItemId, request, response, cme);
        } catch (Exception e) {
            getLogger().log(Level.SEVERE, "Unexpected error when updating item", e);
            return handleAfterError(contentItemId, request, response, e);
        }
    }

    protected Target handleAfterError(String contentItemId, HandlerRequest request, HandlerResponse response, Exception thrown) {
        // Every failure in this handler maps to the error target name.
        return handleAfterError(contentItemId, request, response, thrown, "error");
    }

    protected UpdateRequest getUpdateRequest(final HandlerRequest request) throws InvalidDataException {
        UpdateRequestFactory factory = getUpdateRequestFactory(request);
        return factory.getUpdateRequest(request);
    }

    protected abstract UpdateRequestFactory getUpdateRequestFactory(final HandlerRequest request);

    @Override
    protected String getViewId(HandlerRequest request) {
        return "facet.update";
    }

    protected ContentUpdateDelegate getContentUpdateDelegate(final HandlerRequest request, final ContentDelegate delegate) throws ObjectFactoryException {
        // The two-argument factory form uses the default update environment entry and builds its
        // own content delegate from the request.
        ModificationDelegateFactory delegateFactory = AbstractModificationDelegateFactory.create(getServiceLocator());
        return delegateFactory.getContentUpdateDelegate(request, getBaseURI(request));
    }

}
