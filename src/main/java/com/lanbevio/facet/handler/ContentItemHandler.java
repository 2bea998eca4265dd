/*
 * Loads one content item through a lens and routes the request to a view. handle resolves the
 * delegate, lens id and item id, and answers a null or empty id with the "error" target. It then
 * fetches the item using the map from getContext, stores the item under the "item" attribute and
 * hands it to the overridable handle(ContentItem, ...). Lifecycle exceptions lead to the "gone"
 * target, the moved-content handling or "not-found", while delegate and lens failures lead to
 * "error".
 */
package com.lanbevio.facet.handler;

import com.lanbevio.facet.content.ContentItem;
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

public class ContentItemHandler extends AbstractContentItemHandler {

    public static final String MESSAGE = "message";

    public Target handle(HandlerRequest request, HandlerResponse response)
            throws HandlerException, HandlerRuntimeException {
        Target target;
        try {
            ContentDelegate delegate = getDelegate(request);
            String lensId = getLensId(request);
            // The lens is checked before the item, so a request with a valid item but no
            // resolvable lens still ends at "error".
            if (lensId == null || "".equals(lensId)) {
                getLogger().log(Level.SEVERE, "Unable to identify lens");
                target = getTarget(request, "error");
            } else {
                String contentItemId = getContentItemId(request);
                if (contentItemId == null || "".equals(contentItemId)) {
                    getLogger().log(Level.SEVERE,
                            "Unable to identify content item");
                    target = getTarget(request, "error");
                } else {
                    // AbstractContentItemHandler creates a map to use as lens
                    // context
                    ContentItem contentItem = delegate.getContentItem(
                            contentItemId, lensId, getContext(request));
                    getLogger().log(Level.FINEST, "Retrieved content item {0}",
                            contentItem.getId());
                    // getContext has already stored the context map under "context"; the item
                    // itself now goes under "item" for the view.
                    request.setAttribute(getAttributeName(), contentItem);
                    target = handle(contentItem, request, response);
                }
            }
        } catch (ContentGoneException gone) {
            getLogger().log(Level.FINE, "Content Gone");
            // The exception message is stored under "message" so the "gone" view can display it.
            request.setAttribute(MESSAGE, gone.getMessage());
            target = getTarget(request, "gone");
        } catch (ContentMovedException cme) {
            getLogger().log(Level.FINE, "Content Moved");
            request.setAttribute(MESSAGE, cme.getMessage());
            // Moved content may end in an internal or external redirect rather than a rendered
            // view; see handleMovedContent.
            target = handleMovedContent(request, cme);
        } catch (ContentNotFoundException notFound) {
            getLogger().log(Level.FINE, "Content Not Found");
            target = getTarget(request, "not-found");
        } catch (ObjectFactoryException ofe) {
            getLogger().log(Level.SEVERE, "Unable to create delegate", ofe);
            target = getTarget(request, "error");
        } catch (MissingLensException mle) {
            getLogger().log(Level.SEVERE, "Unable to create lens", mle);
            target = getTarget(request, "error");
        }
        return target;
    }

    /**
     * Hook for subclasses, called only after the item has been fetched and stored as a request
     * attribute; the default just shows the "view" target.
     */
    protected Target handle(ContentItem contentItem, HandlerRequest request,
                            HandlerResponse response)
            throws HandlerException, HandlerRuntimeException {
        return getTarget(request, "view");
    }

    @Override
    protected String getViewId(HandlerRequest request) {
        return "facet.item";
    }

}
