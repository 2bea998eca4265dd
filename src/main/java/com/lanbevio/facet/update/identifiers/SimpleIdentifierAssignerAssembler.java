/*
 * Builds a SimpleIdentifierAssigner from a configuration resource typed
 * identifiers:SimpleAssigner, using the required identifiers:propertyName literal and an optional
 * identifiers:path.
 */
package com.lanbevio.facet.update.identifiers;

import com.hp.hpl.jena.assembler.Assembler;
import com.hp.hpl.jena.assembler.Mode;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Resource;

public class SimpleIdentifierAssignerAssembler extends
        AbstractIdentifierAssignerAssembler {
    
    private static final String CLASS = SimpleIdentifierAssignerAssembler.class.getName();

    public Object open(Assembler parent, Resource resource, Mode mode) {
        
        this.getLogger().entering( CLASS, "open" );
        
        checkType( resource, IDENTIFIERS.SimpleAssigner );
        
        String  propertyName = getRequiredLiteral( resource, IDENTIFIERS.propertyName ).getLexicalForm();
        String  path         = null;
        
        // Path stays null when absent; if present, the first value is used and must be a literal.
        if ( resource.hasProperty( IDENTIFIERS.path ) ) {
            
            Literal literal = resource.getProperty( IDENTIFIERS.path ).getLiteral();
            path = literal.getLexicalForm();
            
        }
            
        this.getLogger().exiting( CLASS, "open", new Object[]{ propertyName, path } );
        
        // An empty propertyName passes the required-literal check but makes the constructor throw
        // IllegalArgumentException.
        return new SimpleIdentifierAssigner( propertyName, path );
        
    }

}
