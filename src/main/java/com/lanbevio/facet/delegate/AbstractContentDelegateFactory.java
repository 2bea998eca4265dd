/*
 * Picks and builds the content delegate factory from a service locator entry. When the entry is
 * missing, unreadable or empty, it falls back to ContentDelegateFactoryImpl. Otherwise it
 * instantiates the named class reflectively through its one-argument ServiceLocator constructor.
 */
package com.lanbevio.facet.delegate;

import com.lanbevio.facet.util.AbstractDelegateFactory;
import com.lanbevio.util.ObjectFactory;
import com.lanbevio.util.ObjectFactoryException;
import com.lanbevio.util.ServiceLocator;
import com.lanbevio.util.ServiceLocatorException;

/**
 * Base class for all dilegate factories.
 *
 */
public abstract class AbstractContentDelegateFactory
    extends AbstractDelegateFactory
    implements ContentDelegateFactory {

    public static final String DELEGATE_FACTORY_ENV_ENTRY = "facetDelegateFactory";

    /**
     * Static, so one instance serves every call to create.
     */
    private static ObjectFactory objectFactory = new ObjectFactory();

    public AbstractContentDelegateFactory(ServiceLocator loc) {
        super(loc);
    }

    public static ContentDelegateFactory create(ServiceLocator loc)
        throws ObjectFactoryException {
        String clazz = null;
        try {
            // A lookup failure is treated like an absent entry and leads to the default factory.
            clazz = loc.getString(DELEGATE_FACTORY_ENV_ENTRY);
        } catch (ServiceLocatorException e) {
            // fine
        }
        if (clazz == null || clazz.length() == 0) {
            return new ContentDelegateFactoryImpl(loc);
        }
        // The named class needs a constructor taking a ServiceLocator and must implement
        // ContentDelegateFactory, or instantiation fails or the cast throws ClassCastException.
        return (ContentDelegateFactory) objectFactory.instantiate(clazz,
                                                                  new Class[]{
                                                                      ServiceLocator.class
                                                                  },
                                                                  new Object[]{
                                                                      loc
                                                                  }
            );
    }
}
