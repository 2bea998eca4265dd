/*
 * Base for facet handlers that resolves configuration by checking the handler parameters attached
 * to the request first and the service locator second. It builds content delegates from a factory
 * created on each call. It also provides typed readers for handler parameters and a test for AJAX
 * requests.
 */
package com.lanbevio.facet.handler;

import com.lanbevio.facet.delegate.AbstractContentDelegateFactory;
import com.lanbevio.facet.delegate.ContentDelegate;
import com.lanbevio.facet.delegate.ContentDelegateFactory;
import com.lanbevio.servlet.HandlerRequest;
import com.lanbevio.servlet.HandlerUtils;
import com.lanbevio.servlet.SimpleHandler;
import com.lanbevio.util.ObjectFactoryException;

import java.util.Map;

public abstract class AbstractFacetHandler extends SimpleHandler {

    public static final String BASE_URI_ATTRIBUTE = "facetBaseURI";

    protected String getBaseURI(HandlerRequest request) {
        return getBaseURI(request, BASE_URI_ATTRIBUTE);
    }

    /**
     * A handler parameter of the given name takes priority, and the service locator string of the
     * same name is the fallback. The result can still be null if neither has it.
     */
    protected String getBaseURI(HandlerRequest request, String paramName) {
        String result = getHandlerParameter(request, paramName);
        if (result == null)
            result = getServiceLocator().getString(paramName);
        return result;
    }

    protected ContentDelegate getDelegate(HandlerRequest request)
            throws ObjectFactoryException {
        ContentDelegateFactory factory = getDelegateFactory();
        // A new factory is created for every delegate request, and the delegate receives the base
        // URI resolved from "facetBaseURI".
        return factory.getDelegate(request, getBaseURI(request));
    }

    protected String getDelegateEnvironmentEntry() {
        return ContentDelegateFactory.DELEGATE_ENV_ENTRY;
    }

    protected ContentDelegateFactory getDelegateFactory()
            throws ObjectFactoryException {
        return AbstractContentDelegateFactory.create(getServiceLocator());
    }

    protected String getHandlerParameter(HandlerRequest request, String name) {
        return getHandlerParameter(request, name, null);
    }

    /**
     * A null handler-parameter map and a missing key both yield dflt. A present value is cast to
     * String, so a non-String entry throws ClassCastException.
     */
    protected String getHandlerParameter(HandlerRequest request, String name, String dflt) {
        Map handlerParameters = HandlerUtils.getHandlerParameters(request);
        if (handlerParameters != null) {
            Object obj = handlerParameters.get(name);
            if (obj != null)
                return (String)obj;
        }
        return dflt;
    }

    /**
     * Boolean.parseBoolean is true only for "true", ignoring case, so a missing value or "yes"
     * both give false.
     */
    protected boolean getBooleanHandlerParameter(HandlerRequest request, String name) {
        String paramValue = getHandlerParameter(request, name);
        return Boolean.parseBoolean(paramValue);
    }

    /**
     * The default applies only when the parameter is absent; a present value such as "yes" still
     * parses to false rather than to dflt.
     */
    protected boolean getBooleanHandlerParameter(HandlerRequest request, String name, boolean dflt) {
        String paramValue = getHandlerParameter(request, name);
        if( paramValue == null )
        	return dflt;
        
        return Boolean.parseBoolean(paramValue);
    }
    
    /**
     *
     * isAJAXRequest checks to see if the header has been added by a browser making an AJAX call
     * so we can serve a slightly different page if the request is an AJAX request.
     * 
     * @param request The handler request
     * @return Boolean true if the request is found to be from an AJAX request otherwise false
     */
    public static final boolean isAJAXRequest(HandlerRequest request) {

        String header = request.getHeader("X-Requested-With");
        // The header value must equal "XMLHttpRequest" exactly, case included.
        if( header == null || "XMLHttpRequest".equals(header) == false )
            return false;

        return true;
    }
}
