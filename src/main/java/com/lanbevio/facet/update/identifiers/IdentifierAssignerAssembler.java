/*
 * Builds an IdentifierAssigner by reflection from a configuration resource, which must be typed
 * identifiers:Assigner and carry the class name in its identifiers:impl literal.
 */
package com.lanbevio.facet.update.identifiers;

import com.hp.hpl.jena.assembler.Assembler;
import com.hp.hpl.jena.assembler.Mode;
import com.hp.hpl.jena.assembler.exceptions.AssemblerException;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Resource;

import java.util.logging.Level;

/**
 * An assembler for IdentifierAssigner objects.
 * 
 * The implementation can be specified simply by providing the fully qualified
 * class name of the implementation.
 * 
 * E.g.
 * 
 * <assigner rdf:type="identifiers:Assigner" identifiers:impl="com.lanbevio.facet.update.identifiers.SimpleIdentifierAssigner">
 * 
 */
public class IdentifierAssignerAssembler extends AbstractIdentifierAssignerAssembler {

    private static final String CLASS = IdentifierAssignerAssembler.class.getName();
    
    
    public Object open( Assembler parent, Resource resource, Mode mode ) {
        
        this.getLogger().entering( CLASS, "open", new Object[] { parent, resource, mode } );
        
        checkType( resource, IDENTIFIERS.Assigner );

        // getRequiredLiteral fails the assembly when identifiers:impl is missing.
        Literal val= getRequiredLiteral( resource, IDENTIFIERS.impl );

        Object  object = null;
        
        try {
        
            String className = val.getLexicalForm();
            
            this.getLogger().log( Level.FINEST, "Creating identifier assigner: {0}", className );
            
            Class clazz = Class.forName( className );

            // This needs a public no-argument constructor, so classes such as
            // SimpleIdentifierAssigner, whose constructors all take a property URI, cannot be
            // built this way. The result is returned as a plain Object, and its type is checked
            // only by the caller's cast.
            object = clazz.newInstance();

        } catch ( Exception e ) {
            this.getLogger().log( Level.SEVERE, "Unable to create IdentifierAssigner", e );
            // Any failure, including an unknown class name, is rethrown as an AssemblerException
            // that carries the resource.
            throw new AssemblerException(resource,"Unable to create IdentifierAssigner",e);
        }

        return object;
        
    }
    
}
