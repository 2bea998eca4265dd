package com.lanbevio.facet.update.identifiers;
/**
 * A checked exception thrown when an identifier cannot be assigned.
 */
public class IdentifierException extends Exception {
    private static final long serialVersionUID = 1L;
    public IdentifierException(String message) {
        super(message);
    }
    public IdentifierException(String message, Throwable cause) {
        super(message, cause);
    }
}
