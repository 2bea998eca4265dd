/*
 * Declares how callers obtain the three kinds of modification delegate for a handler request, each
 * against a base URI; AbstractModificationDelegateFactory.create picks the implementation.
 */
package com.lanbevio.facet.update.delegate;

import com.lanbevio.facet.delegate.ContentDelegate;
import com.lanbevio.servlet.HandlerRequest;
import com.lanbevio.util.ObjectFactoryException;

/**
 * Supplies update, creation and property delegates for a request. Each kind has a variant that
 * also takes the service-locator entry naming the delegate class.
 */
public interface ModificationDelegateFactory {
    /**
     * Entry names for the update, creation and property delegates, the same kind of name the
     * environmentEntry overloads accept.
     */
    static final String UPDATE_DELEGATE_ENV_ENTRY = "facetContentUpdateDelegate";

    static final String CREATE_DELEGATE_ENV_ENTRY = "facetContentCreationDelegate";

    static final String PROPERTY_DELEGATE_ENV_ENTRY = "facetPropertyModificationDelegate";

    ContentUpdateDelegate getContentUpdateDelegate(HandlerRequest request,
            String baseURI) throws ObjectFactoryException;

    ContentUpdateDelegate getContentUpdateDelegate(HandlerRequest request,
            String environmentEntry, String baseURI) throws ObjectFactoryException;

    /**
     * Also takes the ContentDelegate that an update delegate reads current content through, as
     * AbstractContentUpdateDelegate does through its constructor.
     */
    ContentUpdateDelegate getContentUpdateDelegate(HandlerRequest request,
            ContentDelegate delegate, String environmentEntry, String baseURI)
            throws ObjectFactoryException;

    /**
     * Every method declares ObjectFactoryException, the exception raised by reflective
     * construction through ObjectFactory.
     */
    ContentCreationDelegate getContentCreationDelegate(HandlerRequest request,
            String baseURI) throws ObjectFactoryException;

    ContentCreationDelegate getContentCreationDelegate(HandlerRequest request,
            String environmentEntry, String baseURI) throws ObjectFactoryException;

    PropertyModificationDelegate getPropertyModificationDelegate(
            HandlerRequest request, String baseURI)
            throws ObjectFactoryException;

    PropertyModificationDelegate getPropertyModificationDelegate(
            HandlerRequest request, String environmentEntry, String baseURI)
            throws ObjectFactoryException;
}
