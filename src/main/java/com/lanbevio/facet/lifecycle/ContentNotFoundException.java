/*
 * Exception thrown when the model has no statement at all whose subject is the requested
 * identifier.
 */
package com.lanbevio.facet.lifecycle;

import com.lanbevio.facet.content.ContentException;

public class ContentNotFoundException extends ContentException {
    private static final long serialVersionUID = 1L;
    public ContentNotFoundException(String identifier) {
        super(identifier);
    }

}
