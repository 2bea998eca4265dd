/*
 * Builds the three kinds of modification delegate for a handler request: content update, content
 * creation and property modification. Each form without an environment entry passes a default
 * entry constant to the form that takes one. That form reads the data model from a request
 * attribute and hands it, with the base URI, to the inherited create method, which is given the
 * environment entry plus matching arrays of constructor parameter types and arguments. Update
 * delegates also receive a content delegate built from the service locator given to the
 * constructor, which is the only state this class passes on.
 */
package com.lanbevio.facet.update.delegate;

import com.hp.hpl.jena.rdf.model.Model;
import com.lanbevio.facet.delegate.AbstractContentDelegateFactory;
import com.lanbevio.facet.delegate.ContentDelegate;
import com.lanbevio.facet.delegate.ContentDelegateFactory;
import com.lanbevio.servlet.HandlerRequest;
import com.lanbevio.util.ObjectFactoryException;
import com.lanbevio.util.ServiceLocator;

public class ModificationDelegateFactoryImpl extends AbstractModificationDelegateFactory {

    public ModificationDelegateFactoryImpl(final ServiceLocator locator) {
        super(locator);
    }

    @Override
    public ContentUpdateDelegate getContentUpdateDelegate(final HandlerRequest request, final String baseURI) throws ObjectFactoryException {
        return getContentUpdateDelegate(request, UPDATE_DELEGATE_ENV_ENTRY, baseURI);
    }

    @Override
    public ContentUpdateDelegate getContentUpdateDelegate(final HandlerRequest request, final String environmentEntry, final String baseURI) throws ObjectFactoryException {
        // The content delegate is built before the data model attribute is checked, and both
        // failures surface as ObjectFactoryException.
        ContentDelegate contentDelegate = getContentDelegate(request, baseURI);
        return getContentUpdateDelegate(request, contentDelegate, environmentEntry, baseURI);
    }

    @Override
    public ContentUpdateDelegate getContentUpdateDelegate(final HandlerRequest request, final ContentDelegate delegate, final String environmentEntry, final String baseURI) throws ObjectFactoryException {
        Model dataModels = getDataModels(request);
        // The Class array and the Object array must line up with each other and with a (Model,
        // ContentDelegate, String) constructor on the class named by the environment entry.
        return (ContentUpdateDelegate)create(environmentEntry,
                                             new Class[]{Model.class, ContentDelegate.class, String.class}, 
                                             new Object[]{dataModels, delegate, baseURI});
    }

    
    /**
     * Shared by every delegate type, so a request without the data model attribute can produce
     * none of them.
     */
    private Model getDataModels(HandlerRequest request) throws ObjectFactoryException {
        Model dataModels = (Model)request.getAttribute(ContentDelegateFactory.DATA_MODEL_ATTRIBUTE);
        // Failing here keeps a null model from ever reaching a delegate constructor.
        if(dataModels == null) {
            throw new ObjectFactoryException("Missing configuration attributes from request");
        }
        return dataModels;
    }
    
    private ContentDelegate getContentDelegate(HandlerRequest request, String baseURI) throws ObjectFactoryException {
        // A new content delegate factory is created on each call; nothing is cached between
        // requests.
        ContentDelegateFactory delegateFactory = AbstractContentDelegateFactory.create(getServiceLocator());
        return delegateFactory.getDelegate(request, baseURI);
    }
    
    @Override
    public ContentCreationDelegate getContentCreationDelegate(final HandlerRequest request, final String baseURI)
        throws ObjectFactoryException {
        return getContentCreationDelegate(request, CREATE_DELEGATE_ENV_ENTRY, baseURI);
    }

    @Override
    public ContentCreationDelegate getContentCreationDelegate(final HandlerRequest request, final String environmentEntry, final String baseURI)
        throws ObjectFactoryException {
        Model dataModels = getDataModels(request);
        // Creation delegates get only (Model, String), with no content delegate, so their
        // constructor signature differs from the update delegate's.
        return (ContentCreationDelegate)create(environmentEntry,
                                               new Class[]{Model.class, String.class}, 
                                               new Object[]{dataModels, baseURI});
    }

    
    @Override
    public PropertyModificationDelegate getPropertyModificationDelegate(final HandlerRequest request,
                                                                        final String baseURI) throws ObjectFactoryException {
        return getPropertyModificationDelegate(request, PROPERTY_DELEGATE_ENV_ENTRY, baseURI);
    }

    @Override
    public PropertyModificationDelegate getPropertyModificationDelegate(final HandlerRequest request,
                                                                        final String environmentEntry,
                                                                        final String baseURI) throws ObjectFactoryException {
        Model dataModels = getDataModels(request);
        // Same (Model, String) signature as creation delegates, chosen by
        // PROPERTY_DELEGATE_ENV_ENTRY unless the caller names another entry.
        return (PropertyModificationDelegate)create(environmentEntry, 
                                                    new Class[]{Model.class, String.class}, 
                                                    new Object[]{dataModels, baseURI});
    }

}
