/*
 * Finds the identifier assigner for a type by reading an RDF configuration model.
 * getAssignerResource looks up the type's URI and takes the first object of its
 * identifiers:assigner property. getAssigner passes that resource to Jena's general assembler to
 * build the assigner. isIdentifiedType only checks that such a resource exists. The model is fixed
 * at construction, and nothing else is stored.
 */
package com.lanbevio.facet.update.identifiers;

import com.hp.hpl.jena.assembler.Assembler;
import com.hp.hpl.jena.assembler.exceptions.NoImplementationException;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.Resource;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An implementation of IdentifierAssignerFactory which looks up the correct IdentifierAssigner from a model.
 *
 */
public class DefaultIdentifierAssignerFactory implements IdentifierAssignerFactory {
    
    private static final String CLASS = DefaultIdentifierAssignerFactory.class.getName();
    
    private Model    configuration;
    private Logger   logger;

    public DefaultIdentifierAssignerFactory( Model configuration ) {
        
        if ( configuration == null ) throw new IllegalArgumentException( "Configuration cannot be null" );
        
        logger = Logger.getLogger( getClass().getName() );
       
        this.configuration = configuration;
        
        logger.exiting( CLASS, "DefaultIdentifierAssignerFactory", configuration );
        
    }

    /**
     * Returns null, without error, when the type has no configured assigner. A missing
     * implementation becomes IdentifierAssignerFactoryException, and the cast fails with
     * ClassCastException if the assembled object is not an IdentifierAssigner.
     */
    public IdentifierAssigner getAssigner( String type ) throws IdentifierAssignerFactoryException {

        logger.entering( CLASS, "getAssigner", type );
        
        IdentifierAssigner assigner = null;
        
        Resource assignerResource = getAssignerResource( type );

        if ( assignerResource != null ) {
            try {
                assigner = (IdentifierAssigner) Assembler.general.open( assignerResource );
            } catch ( NoImplementationException e ) {
                logger.log( Level.SEVERE, "Unable to assemble IdentifierAssigner for "+type, e );
                throw new IdentifierAssignerFactoryException( "Unable to assemble IdentiferAssigner for "+type, e );
            }
        }
        
        logger.exiting( CLASS, "getAssigner", assigner );

        return assigner;

    }

    protected Resource getAssignerResource( String type ) throws IdentifierAssignerFactoryException {

        logger.entering( CLASS, "getAssignerResource", type );

        Resource assignerResource = null;

        // The type string is used as a URI to find that resource's statements in the
        // configuration.
        Resource resource = configuration.createResource( type );

        NodeIterator iter = configuration.listObjectsOfProperty( resource, IDENTIFIERS.assigner );

        // If several assigners are configured, only the first one returned is used; that object
        // must be a resource, not a literal, or the cast fails.
        if ( iter.hasNext() ) {
            assignerResource = (Resource) iter.nextNode();
        }
        
        logger.exiting( CLASS, "getAssignerResource", assignerResource );

        return assignerResource;

    }
    
    public boolean isIdentifiedType( String type ) throws IdentifierAssignerFactoryException {
        
        logger.entering( CLASS, "isIdentifiedType", type );
        
        return getAssignerResource( type ) != null;
        
    }

}
