// Stand-in for the maker's utility library (not to be had): an object that can't be built.
package com.lanbevio.util;

public class ObjectFactoryException extends Exception {
    private static final long serialVersionUID = 1L;

    public ObjectFactoryException(String message) {
        super(message);
    }

    public ObjectFactoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
