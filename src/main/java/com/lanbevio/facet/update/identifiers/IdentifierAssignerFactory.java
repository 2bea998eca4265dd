package com.lanbevio.facet.update.identifiers;

/**
 * An interface class for a class which serves out IdentifierAssigner objects
 * based on the type of object passed in. 
 * In practise this means that given the MetaStore type, or 
 * and indication of what the object is, the correct identifier assigner gets 
 * returned.
 *
 */
public interface IdentifierAssignerFactory {

    /**
     * Get the correct assigner for the object type passed in.
     */
    abstract IdentifierAssigner getAssigner( String type ) throws IdentifierAssignerFactoryException;
    
    
    /**
     * Indicates whether an ID assigner is available for the type passed in
     */
    abstract boolean isIdentifiedType( String type ) throws IdentifierAssignerFactoryException;
    
    
}
