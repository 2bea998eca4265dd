// Stand-in for the maker's utility library (not to be had): builds delegates through ObjectFactory.
package com.lanbevio.util.ejb;

import com.lanbevio.util.ObjectFactory;
import com.lanbevio.util.ObjectFactoryException;
import com.lanbevio.util.ServiceLocator;
import com.lanbevio.util.ServiceLocatorException;

public class DelegateFactoryImpl implements DelegateFactory {
    private final ObjectFactory objectFactory = new ObjectFactory();

    public Object create(ServiceLocator locator, String entry, Class[] parameterTypes, Object[] parameters)
            throws ObjectFactoryException {
        try {
            return create(locator.getString(entry), parameterTypes, parameters);
        } catch (ServiceLocatorException e) {
            throw new ObjectFactoryException(e.getMessage(), e);
        }
    }

    public Object create(String className, Class[] parameterTypes, Object[] parameters)
            throws ObjectFactoryException {
        return objectFactory.instantiate(className, parameterTypes, parameters);
    }
}
