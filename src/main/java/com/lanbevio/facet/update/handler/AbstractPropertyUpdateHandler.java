/*
 * Applies a single property change to a content item. After the POST check it reads the item id,
 * builds a PropertyModificationDelegate and hands both to the subclass's performUpdate, which
 * chooses the delegate method to call. Each lifecycle failure has its own outcome: gone and
 * not-found go to handleAfterError with gone or not-found, moved goes to handleMovedContent, and
 * delegate or modification failures use error.
 */
package com.lanbevio.facet.update.handler;

import com.lanbevio.facet.lifecycle.ContentGoneException;
import com.lanbevio.facet.lifecycle.ContentMovedException;
import com.lanbevio.facet.lifecycle.ContentNotFoundException;
import com.lanbevio.facet.update.delegate.ContentModificationException;
import com.lanbevio.facet.update.delegate.ModificationDelegateFactory;
import com.lanbevio.facet.update.delegate.ModificationDelegateFactoryImpl;
import com.lanbevio.facet.update.delegate.PropertyModificationDelegate;
import com.lanbevio.servlet.HandlerException;
import com.lanbevio.servlet.HandlerRequest;
import com.lanbevio.servlet.HandlerResponse;
import com.lanbevio.servlet.HandlerRuntimeException;
import com.lanbevio.servlet.Target;
import com.lanbevio.util.ObjectFactoryException;

import java.util.logging.Level;

public abstract class AbstractPropertyUpdateHandler extends AbstractUpdateHandler {

    public Target handle(final HandlerRequest request, final HandlerResponse response) throws HandlerException, HandlerRuntimeException {
        String contentItemId = null;
        validateRequest(request);
        try {
            contentItemId = getContentItemId(request);
            // A missing or empty id returns the error target directly, without handleAfterError.
            if (contentItemId == null || "".equals(contentItemId)) {
                getLogger().log(Level.SEVERE, "Unable to identify content item");
                return getTarget(request, "error");
            }
            PropertyModificationDelegate modificationDelegate = getModificationDelegate(request);
            performUpdate(request, response, contentItemId, modificationDelegate);
            return handleAfterUpdate(contentItemId, request, response);
        } catch (ContentGoneException gone) {
            getLogger().log(Level.FINE, "Content Gone");
            return handleAfterError(contentItemId, request, response, gone, "gone");
        } catch (ContentMovedException moved) {
            getLogger().log(Level.FINE, "Content Moved");
            // handleMovedContent receives the exception rather than the item id, so a moved item
            // is redirected rather than reported as an error.
            return handleMovedContent(request, moved);
        } catch (ContentNotFoundException notFound) {
            getLogger().log(Level.FINE, "Content Not Found");
            return handleAfterError(contentItemId, request, response, notFound, "not-found");
        } catch (ObjectFactoryException ofe) {
            getLogger().log(Level.SEVERE, "Unable to create delegate", ofe);
            return handleAfterError(contentItemId, request, response, ofe, "error");
        } catch (ContentModificationException cme) {
            getLogger().log(Level.SEVERE, "Unable to update item", cme);
            // With no general Exception catch, runtime exceptions from performUpdate or delegate
            // creation propagate out of handle.
            return handleAfterError(contentItemId, request, response, cme, "error");
        }
    }

    /**
     * Called only with a non-empty item id and a built delegate; any exception it declares is
     * turned into a target by handle.
     */
    protected abstract void performUpdate(final HandlerRequest request, final HandlerResponse response,
            final String contentItemId, final PropertyModificationDelegate modificationDelegate)
            throws ContentModificationException, ContentGoneException, ContentMovedException, ContentNotFoundException;

    protected PropertyModificationDelegate getModificationDelegate(final HandlerRequest request) throws ObjectFactoryException {
        // The factory implementation is constructed directly instead of being looked up, so the
        // factory class is fixed. PROPERTY_DELEGATE_ENV_ENTRY still picks the delegate class.
        ModificationDelegateFactory factory = new ModificationDelegateFactoryImpl(getServiceLocator());
        return factory.getPropertyModificationDelegate(request, getBaseURI(request));
    }

    @Override
    protected String getViewId(HandlerRequest request) {
        return "facet.updateProperty";
    }

}
