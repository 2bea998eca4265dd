/*
 * Behaves like DefaultContentDelegate except that validateDataModel does nothing, so data models
 * are never checked by a lifecycle manager and that step raises no gone, moved or not-found
 * exception.
 */
package com.lanbevio.facet.delegate;

import com.hp.hpl.jena.rdf.model.Model;
import com.lanbevio.facet.lifecycle.ContentGoneException;
import com.lanbevio.facet.lifecycle.ContentMovedException;
import com.lanbevio.facet.lifecycle.ContentNotFoundException;

public class FeedContentDelegate extends DefaultContentDelegate {

    public FeedContentDelegate(Model dataModels, Model lenses, String baseURI) {
        super(dataModels, lenses, baseURI);
    }

    protected void validateDataModel(Model toValidate, String identifier)
            throws ContentGoneException,
            ContentMovedException,
            ContentNotFoundException {
        // no lifecycle validation
    }
}
