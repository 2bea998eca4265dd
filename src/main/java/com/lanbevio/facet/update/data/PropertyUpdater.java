package com.lanbevio.facet.update.data;

import com.hp.hpl.jena.rdf.model.Model;
import com.lanbevio.facet.content.Identifiable;
import com.lanbevio.facet.update.delegate.ContentModificationException;
import com.lanbevio.util.database.DataAccessObject;

import java.util.List;

/**
 * Simple interface to operate on RDF literals and resources.
 * 
 */
public interface PropertyUpdater extends DataAccessObject {

    /**
     * Updates the value stored for a particular property for identifiers. 
     * If an existing literal exists for the property then it is replaced with the value specified. 
     * If no existing literal exists then the item is added.
     * @param identifier
     * @param prop
     * @param value
     */
    void updateLiteral(String identifier, String prop, String value) throws ContentModificationException;

    /**
     * Updates the resource stored for a particular property for identifiers. 
     * If an existing resource exists for the property then it is replaced with the value specified. 
     * If no existing resource exists then the item is added.
     * @param identifier
     * @param prop
     * @param value
     */
    void updateAssociation(String identifier, String prop, String value) throws ContentModificationException;
    
    /**
     * Updates the list stored for a particular property for identifiers. 
     * If an existing list exists for the property then it is replaced with the values specified. 
     * If no existing list exists then a new list is added.
     * @param identifier
     * @param prop
     * @param values
     */
    void updateList(String identifier, String prop, List<String> values) throws ContentModificationException;
    
    /**
     * Updates the list stored for a particular property for identifiers. 
     * If an existing list exists for the property then it is replaced with the values specified. 
     * If no existing list exists then a new list is added.
     * @param identifier
     * @param prop
     * @param values
     */
    void updateListWithIdentifiable(String identifier, String prop, List<Identifiable> values) throws ContentModificationException;

    /**
     * Situation where the identifier resource originally contains rdf:nil for the prop. The other resource 
     * value is added to the new list if required.
     * 
     * Alternatively, denotes a situation where the prop A has a list to which you want to add the
     * other item.
     * @param identifier
     * @param prop
     * @param otherResource
     */
    void appendToList(String identifier, String prop, String otherResource) throws ContentModificationException;

    /**
     * Has same affects on rdf as <code>appendToList(String identifier, String prop, String otherResource)</code>
     * Also adds a reference property to otherResource of identifier resource via referenceProperty.
     * 
     */
    void appendToList(String identifier, String prop, String otherResource, String referenceProperty) throws ContentModificationException;
    
    /**
     * @return The RDF graph used by this Updater object.
     */
    Model getModel();
}
