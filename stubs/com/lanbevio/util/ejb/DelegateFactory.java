// Stand-in for the maker's utility library (not to be had): builds delegates.
package com.lanbevio.util.ejb;

import com.lanbevio.util.ObjectFactoryException;
import com.lanbevio.util.ServiceLocator;

public interface DelegateFactory {
    /**
     * Builds the class named by the locator's entry.
     */
    Object create(ServiceLocator locator, String entry, Class[] parameterTypes, Object[] parameters)
            throws ObjectFactoryException;

    Object create(String className, Class[] parameterTypes, Object[] parameters) throws ObjectFactoryException;
}
