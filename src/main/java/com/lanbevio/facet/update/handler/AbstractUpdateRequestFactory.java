/*
 * Base for UpdateRequestFactory implementations; it holds the base URI and update configuration
 * model given at construction and a logger.
 */
package com.lanbevio.facet.update.handler;

import com.hp.hpl.jena.rdf.model.Model;
import com.lanbevio.facet.update.identifiers.DefaultIdentifierAssignerFactory;
import com.lanbevio.facet.update.identifiers.IdentifierAssignerFactory;

import java.util.logging.Logger;

public abstract class AbstractUpdateRequestFactory implements UpdateRequestFactory {

    private Model updateConfiguration;
    private String baseURI;
    private Logger logger;

    public AbstractUpdateRequestFactory(String baseURI, Model updateConfiguration) {
        this.baseURI = baseURI;
        this.updateConfiguration = updateConfiguration;
        // getClass() returns the concrete subclass, so the logger is named after the subclass's
        // package.
        logger = Logger.getLogger(getClass().getPackage().getName());
    }

    protected String getBaseURI() {
        return baseURI;
    }

    protected Model getUpdateConfiguration() {
        return updateConfiguration;
    }

    protected IdentifierAssignerFactory getIdentifierAssignerFactory() {
        // A new DefaultIdentifierAssignerFactory over the update configuration is made on each
        // call.
        return new DefaultIdentifierAssignerFactory(updateConfiguration);
    }
    
    protected Logger getLogger() {
        return logger;
    }

    
}
