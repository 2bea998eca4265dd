/*
 * Exception for content that has moved. It holds the new location so the caller can read it
 * through getNewLocation instead of parsing the message.
 */
package com.lanbevio.facet.lifecycle;

import com.lanbevio.facet.content.ContentException;

public class ContentMovedException extends ContentException {
    private static final long serialVersionUID = 1L;
    /**
     * Set only from the constructors' url argument and never changed later. It holds whatever was
     * passed in, including null.
     */
    private String newLocation;
    
    public ContentMovedException(String identifier, String url) {
        super(identifier);
        this.newLocation = url;
    }

    public ContentMovedException(String identifier, String message, String url) {
        super(identifier, message);
        this.newLocation = url;
    }

    public String getNewLocation() {
        return newLocation;
    }
}
