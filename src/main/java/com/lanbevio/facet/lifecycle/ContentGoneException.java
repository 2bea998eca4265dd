/*
 * Exception for content that is marked as gone. LifecycleManagerImpl throws it for a resource
 * typed Deleted, or for one typed Moved that has no newLocation.
 */
package com.lanbevio.facet.lifecycle;

import com.lanbevio.facet.content.ContentException;

public class ContentGoneException extends ContentException {
    private static final long serialVersionUID = 1L;

    public ContentGoneException(String identifier) {
        super(identifier);
    }

    public ContentGoneException(String identifier, String message) {
        super(identifier, message);
    }
}
