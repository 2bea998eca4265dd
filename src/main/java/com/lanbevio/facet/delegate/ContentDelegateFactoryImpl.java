/*
 * Creates a delegate by reflection from an environment entry, passing the data-model and lens
 * models taken from request attributes, plus the base URI, to a three-argument constructor. The
 * default getDelegate then reads a comma-separated list of aspect class names and wraps the
 * delegate in each one in turn, so the last aspect listed ends up outermost.
 */
package com.lanbevio.facet.delegate;

import com.hp.hpl.jena.rdf.model.Model;
import com.lanbevio.servlet.HandlerRequest;
import com.lanbevio.util.ObjectFactoryException;
import com.lanbevio.util.ServiceLocator;
import com.lanbevio.util.ServiceLocatorException;

public class ContentDelegateFactoryImpl extends AbstractContentDelegateFactory {

    public ContentDelegateFactoryImpl(ServiceLocator loc) {
        super(loc);
    }

    public ContentDelegate getDelegate(HandlerRequest hr, String baseURI)
            throws ObjectFactoryException {
        ContentDelegate delegate = getDelegate(hr, DELEGATE_ENV_ENTRY, baseURI);
        String aspects = getAspectsEntry();
        // An absent or empty aspects entry returns the bare delegate. For example, "A,B" yields B
        // wrapping A wrapping the base delegate.
        if (aspects != null && aspects.length() > 0) {
            return addAspectsToDelegate(hr, delegate, aspects.split(","));
        }
        return delegate;
    }

    public ContentDelegate getDelegate(HandlerRequest hr,
                                       String environmentEntry,
                                       String baseURI)
            throws ObjectFactoryException {
        Model dataModels = (Model) hr.getAttribute(DATA_MODEL_ATTRIBUTE);
        Model lenses = (Model) hr.getAttribute(LENS_MODEL_ATTRIBUTE);
        // Both models must be set on the request before this call, otherwise no delegate is
        // created.
        if (lenses == null || dataModels == null) {
            throw new ObjectFactoryException("Missing configuration attributes from request");
        }
        return (ContentDelegate) create(environmentEntry,
                new Class[] {Model.class, Model.class, String.class },
                new Object[] {dataModels, lenses, baseURI});
    }

    protected ContentDelegate addAspectsToDelegate(HandlerRequest hr,
                                                   ContentDelegate delegate,
                                                   String[] aspects)
            throws ObjectFactoryException {
        ContentDelegate current = delegate;
        // Each aspect needs a constructor taking one ContentDelegate, and the created object must
        // be a DelegatingContentDelegate or the cast fails.
        for (String clazz : aspects) {
            current = (DelegatingContentDelegate) getDelegateFactory().create(
                    clazz,
                    new Class[] {ContentDelegate.class},
                    new Object[] {current});
        }
        return current;
    }

    /**
     * Returns null when the locator has no aspects entry, which the caller treats the same as an
     * empty list.
     */
    private String getAspectsEntry() {
        String aspects = null;
        try {
            aspects = getServiceLocator().getString(DELEGATE_ASPECTS_ENV_ENTRY);
        }
        catch (ServiceLocatorException e) {

        }
        return aspects;
    }
}
