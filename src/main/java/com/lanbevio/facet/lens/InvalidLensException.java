/*
 * Unchecked exception a lens may throw from applyTo when its configuration is wrong, so callers
 * need not declare it.
 */
package com.lanbevio.facet.lens;

/**
 * Thrown when a lens is not configured correctly.
 */
public class InvalidLensException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public InvalidLensException() {
        super();
    }

    public InvalidLensException(String message) {
        super(message);
    }

    public InvalidLensException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidLensException(Throwable cause) {
        super(cause);
    }
}
