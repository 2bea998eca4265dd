/*
 * Holds the Model that the updaters in this package change, refuses a null model at construction,
 * and gives subclasses package-level helpers that turn string ids into resources and properties of
 * that model.
 */
package com.lanbevio.facet.update.data;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;

import java.util.logging.Logger;

/**
 * Base helper for objects that apply RDF updates to a model.
 * 
 */
public abstract class AbstractRDFDataAccessObject {

    protected Model model;
    private Logger logger = Logger.getLogger(getClass().getPackage().getName());

    public AbstractRDFDataAccessObject(Model model) {
        if (model == null) {
            throw new IllegalArgumentException("Model cannot be null");
        }
        this.model = model;
    }
    
    public Model getModel() {
        return model;
    }

    Resource getResource(String id) {
        // look up resource
        return model.getResource(id);
    }
    
    /**
     * createProperty yields a Property even for a predicate id not yet used in the model, and adds
     * no statement by doing so.
     */
    Property getProperty(String id) {
        return model.createProperty(id);
    }
}
