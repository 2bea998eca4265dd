/*
 * Chooses the ModificationDelegateFactory implementation from a service-locator entry. create
 * reads the entry and falls back to ModificationDelegateFactoryImpl when the entry is absent or
 * empty. Otherwise it builds the named class reflectively, passing the ServiceLocator as the
 * constructor argument.
 */
package com.lanbevio.facet.update.delegate;

import com.lanbevio.facet.util.AbstractDelegateFactory;
import com.lanbevio.util.ObjectFactory;
import com.lanbevio.util.ObjectFactoryException;
import com.lanbevio.util.ServiceLocator;
import com.lanbevio.util.ServiceLocatorException;

public abstract class AbstractModificationDelegateFactory extends
        AbstractDelegateFactory implements ModificationDelegateFactory {
    public static final String DELEGATE_FACTORY_ENV_ENTRY = "facetModificationDelegateFactory";
    private static ObjectFactory objectFactory;

    static {
        objectFactory = new ObjectFactory();
    }

    protected AbstractModificationDelegateFactory(ServiceLocator locator) {
        super(locator);
    }

    public static ModificationDelegateFactory create(ServiceLocator locator)
            throws ObjectFactoryException {
        String clazz = null;
        try {
            clazz = locator.getString(DELEGATE_FACTORY_ENV_ENTRY);
        } catch (ServiceLocatorException e) {
        }
        if (clazz == null || clazz.length() == 0) {
            return new ModificationDelegateFactoryImpl(locator);
        } else {
            // The named class needs a constructor taking a ServiceLocator and must implement
            // ModificationDelegateFactory, or the cast fails.
            return (ModificationDelegateFactory) objectFactory.instantiate(
                    clazz, new Class[]{ServiceLocator.class},
                    new Object[]{locator});
        }
    }
}
