/*
 * Checks, in a fixed order, whether a resource in a Jena model exists, is marked Deleted, or is
 * marked Moved. Each failed check is signalled by a lifecycle exception. The Deleted and Moved
 * markers are rdf:type values from the LIFECYCLE vocabulary. The optional message and newLocation
 * property values feed into the exception that is thrown.
 */
package com.lanbevio.facet.lifecycle;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.vocabulary.RDF;

import org.apache.log4j.Logger;

public class LifecycleManagerImpl implements LifecycleManager{

    private static final Logger LOG = Logger.getLogger(LifecycleManagerImpl.class);

    public void apply (Model model, String identifier) throws ContentNotFoundException, ContentGoneException, ContentMovedException {
        // getResource returns a handle even when the model has no data for the URI, so presence
        // has to be tested separately below.
        Resource resource = model.getResource(identifier);
        // The order matters. The existence check comes first, so a missing resource is reported as
        // not found rather than passing silently. Deleted is tested before Moved, so a resource
        // typed as both raises ContentGoneException.
        checkIfContentExists(model, resource);    
        checkIfContentDeleted(model, resource);
        checkIfContentMoved(model, resource);
    }


    void checkIfContentExists(Model model, Resource resource) throws ContentNotFoundException{
        // The resource counts as existing when it is the subject of at least one statement with
        // any predicate.
        if(!model.contains(resource, null)) {
            LOG.warn("Content not found: " + resource.getURI());
            throw new ContentNotFoundException(resource.getURI());
        }
    }
    
    void checkIfContentDeleted(Model model, Resource resource) throws ContentGoneException{
        if (resource.hasProperty(RDF.type, LIFECYCLE.Deleted)) {
            String id = resource.getURI();
            String message = getMessage(resource);
            // The message is used only when the resource carries a life:message value. Otherwise
            // the exception is built from the identifier alone.
            if(message != null) {
                throw new ContentGoneException(id, message);
            }
            throw new ContentGoneException(id);        
        }
    } 
    
    void checkIfContentMoved(Model model, Resource resource) throws ContentMovedException, ContentGoneException{
        if (resource.hasProperty(RDF.type, LIFECYCLE.Moved)) {
            String id = resource.getURI();
            String message = getMessage(resource);
            String newLocation = getNewLocation(resource);
            // A Moved resource with both message and location gets the three-argument form. One
            // with a location only gets the two-argument form. One with no location is treated as
            // gone, not moved.
            if(message != null && newLocation != null) {
                throw new ContentMovedException(id, message, newLocation);                
            } else if (newLocation != null) {
                throw new ContentMovedException(id, newLocation);
            } else if (newLocation == null){
                throw new ContentGoneException(id);
            }            
        }
    } 
    
    private String getMessage(Resource resource) {
        return getProperty(resource,  LIFECYCLE.message);                
    }
              
    private String getNewLocation(Resource resource) {
        return getProperty(resource,  LIFECYCLE.newLocation);                
     }    
    
    /**
     * Returns null when the property is absent. If there are several values, the one Jena's
     * getProperty picks is used, turned into a string with toString.
     */
    private String getProperty(Resource resource,  Property property) {
        String value = null;
        if(resource.hasProperty(property)) {
            Statement statement = resource.getProperty(property);
            value = statement.getObject().toString();               
        }
        return value;
        
    }
}
