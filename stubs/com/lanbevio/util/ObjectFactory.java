// Stand-in for the maker's utility library (not to be had): builds an object by class name.
package com.lanbevio.util;

import java.lang.reflect.InvocationTargetException;

public class ObjectFactory {
    public Object instantiate(String className, Class[] parameterTypes, Object[] parameters)
            throws ObjectFactoryException {
        try {
            return Class.forName(className.trim()).getConstructor(parameterTypes).newInstance(parameters);
        } catch (InvocationTargetException e) {
            throw new ObjectFactoryException("Unable to create " + className, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new ObjectFactoryException("Unable to create " + className, e);
        }
    }
}
