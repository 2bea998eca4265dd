/*
 * Supplies the POST check and the success redirect shared by the update handlers; it is
 * package-private, so only handlers in this package extend it.
 */
package com.lanbevio.facet.update.handler;

import com.lanbevio.facet.content.IdentifierUtils;
import com.lanbevio.facet.handler.AbstractContentItemHandler;
import com.lanbevio.servlet.HandlerException;
import com.lanbevio.servlet.HandlerRequest;
import com.lanbevio.servlet.HandlerResponse;
import com.lanbevio.servlet.InternalRedirectTarget;
import com.lanbevio.servlet.Target;

import java.util.logging.Level;

abstract class AbstractUpdateHandler extends AbstractContentItemHandler {

    protected Target handleAfterUpdate(final String contentItemId, final HandlerRequest request, final HandlerResponse response) {
        final String url = request.getParameter(PARAM_SUCCESS_URL);
        // A non-empty success URL wins and is redirected to with the is-success flag set to true.
        // Otherwise the redirect goes to the item's web id, built from its id and the request's
        // base URI.
        if (url != null && url.length() > 0) {
            return new InternalRedirectTarget(url,
                    new Object[]{PARAM_IS_SUCCESS, String.valueOf(true)});
        }
        return new InternalRedirectTarget(IdentifierUtils.getWebId(contentItemId, getBaseURI(request)));
    }

    protected void validateRequest(HandlerRequest request) throws HandlerException {
        // The comparison is exact, so any method other than POST throws before a handler touches
        // data.
        if (!"POST".equals(request.getMethod())) {
            getLogger().log(Level.SEVERE, "Updates only permitted via POST");
            throw new HandlerException(this, "Updates only permitted via POST");
        }
    }

}
