package com.lanbevio.facet.update.delegate;

/**
 * An exception thrown when content cannot be created.
 */
public class ContentCreationException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Keeps the underlying cause, for example a JenaException from the store.
     */
    public ContentCreationException(String message, Throwable cause) {
        super(message, cause);
    }

    public ContentCreationException(String message) {
        super(message);
    }
}
