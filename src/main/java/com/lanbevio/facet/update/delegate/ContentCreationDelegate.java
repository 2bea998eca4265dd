/*
 * Contract for creating an item in a named model from an update request, returning the created
 * item's identifier.
 */
package com.lanbevio.facet.update.delegate;

import com.lanbevio.util.ejb.Delegate;

public interface ContentCreationDelegate extends Delegate {

    static final String UPDATE_CONFIGURATION_ATTRIBUTE = "facet.update.delegate.updateConfig";

    String create(String modelURI, UpdateRequest updateRequest)
            throws ContentCreationException, InvalidDataException;
}
