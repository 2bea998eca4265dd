/*
 * Checked exception for a failed content modification, carrying the affected item's identifier to
 * ContentException; the update delegate uses the cause form to wrap Jena failures.
 */
package com.lanbevio.facet.update.delegate;

import com.lanbevio.facet.content.ContentException;

/**
 * An exception thrown when content cannot be modified.
 */
public class ContentModificationException extends ContentException {
    private static final long serialVersionUID = 1L;

    public ContentModificationException(String identifier, String message) {
        super(identifier, message);
    }

    public ContentModificationException(String identifier, String message,
            Throwable cause) {
        super(identifier, message, cause);
    }
}
