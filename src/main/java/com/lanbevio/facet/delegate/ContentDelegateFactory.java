/*
 * Defines how a content delegate is obtained for a request, by a default environment entry or a
 * named one, using models the request carries under the attribute names declared here.
 */
package com.lanbevio.facet.delegate;

import com.lanbevio.servlet.HandlerRequest;
import com.lanbevio.util.ObjectFactoryException;

public interface ContentDelegateFactory {
    String DELEGATE_ENV_ENTRY = "facetDelegate";
    String DELEGATE_ASPECTS_ENV_ENTRY = "facetDelegateAspects";

    String DATA_MODEL_ATTRIBUTE = "facet.delegate.dataModels";
    String LENS_MODEL_ATTRIBUTE = "facet.delegate.lenses";

    ContentDelegate getDelegate(HandlerRequest hr, String baseURI)
            throws ObjectFactoryException;

    ContentDelegate getDelegate(HandlerRequest hr, String name, String baseURI)
            throws ObjectFactoryException;
}
