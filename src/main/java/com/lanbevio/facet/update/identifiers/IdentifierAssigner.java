package com.lanbevio.facet.update.identifiers;

/**
 * An interface representing a componet which is able to assign an
 * identifier based on a number of factors.
 *
 */
public interface IdentifierAssigner {
    
    /**
     * Returns an identifier base on the factors passed in
     * @param facetURI - The URI of the facet being re-indexed, 
     * not the URI of the thing being assigned an identifier
     * @param adapter - An adapter capable of retriving other properties out
     * of the RDF representation of the item being processed.
     * @return An identifier
     */
    abstract String getIdentifier( String facetURI, PropertyAdapter adapter ) throws IdentifierException ;
    

}
