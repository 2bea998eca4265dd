// Stand-in for the maker's utility library (not to be had): a setting that can't be had.
package com.lanbevio.util;

public class ServiceLocatorException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ServiceLocatorException(String message) {
        super(message);
    }
}
