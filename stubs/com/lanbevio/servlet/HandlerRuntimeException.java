// Stand-in for the maker's servlet library (not to be had): a handler's unchecked failure.
package com.lanbevio.servlet;

public class HandlerRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public HandlerRuntimeException(Object source, String message) {
        super(message);
    }
}
