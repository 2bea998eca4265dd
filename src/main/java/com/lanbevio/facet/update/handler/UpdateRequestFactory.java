package com.lanbevio.facet.update.handler;

import com.lanbevio.facet.update.delegate.InvalidDataException;
import com.lanbevio.facet.update.delegate.UpdateRequest;
import com.lanbevio.servlet.HandlerRequest;

/**
 * An interface for a class which constructs UpdateRequest objects from a 
 * HandlerRequest. 
 *
 */
public interface UpdateRequestFactory {

    /**
     * Return an UpdateRequest object based on some data submitted with
     * request.
     */
    abstract UpdateRequest getUpdateRequest( HandlerRequest request ) throws InvalidDataException;

}
