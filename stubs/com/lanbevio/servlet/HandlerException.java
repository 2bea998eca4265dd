// Stand-in for the maker's servlet library (not to be had): a handler's refusal of a request.
package com.lanbevio.servlet;

public class HandlerException extends Exception {
    private static final long serialVersionUID = 1L;

    public HandlerException(Object source, String message) {
        super(message);
    }
}
