package com.lanbevio.facet.update.data;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.shared.JenaException;
import com.lanbevio.facet.content.Identifiable;
import com.lanbevio.facet.update.delegate.ContentModificationException;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides a simple interface to inserting statements
 * into the RDF graph.
 * 
 */
public class PropertyUpdaterImpl extends  AbstractRDFDataAccessObject implements PropertyUpdater{

    private static final Logger LOG = Logger.getLogger(PropertyUpdaterImpl.class.getPackage().getName());
    
    public PropertyUpdaterImpl(Model model) {
        super(model);
    }

    // Situation where the identifier resource originally contains rdf:nil for the property. The other resource 
    // value is added to the new list if required.
    // Alternatively, denotes a situation where the prop A has a list to which you want to add the
    // other item.
    public void appendToList(String identifier, String prop, String otherResource)
            throws ContentModificationException {
        try {
            Resource item = getResource(identifier);
            Resource otherItem = getResource(otherResource);
            Property property = getProperty(prop);
            // Only one value of the property is examined; if it is not a list, nothing is appended
            // and no error is raised.
            if (item.hasProperty(property)) {
                RDFNode node = item.getProperty(property).getObject();
                if (node.canAs(RDFList.class)) {
                    RDFList list = node.as(RDFList.class);
                    // The rdf:nil value is replaced by a new one-element list.
                    if (list.isEmpty()) {
                        // Situation where the identifier resource originally contains rdf:nil for the property. The other resource 
                        // value is added to the new list if required.
                        item.getModel().remove(item, property, node);
                        list = item.getModel().createList(new RDFNode[] {otherItem});
                        item.addProperty(property, list);
                    }
                    else {
                        // prop A has a list to which you want to add the other item.
                        list.add(otherItem);
                    }
                }
            }
            else {
                RDFList list = item.getModel().createList(new RDFNode[]{otherItem});
                item.addProperty(property, list);
            }
        } catch (JenaException e) {
            // Only JenaException is wrapped; other runtime exceptions reach the caller unchanged.
            throw new ContentModificationException(identifier, "Unable to add to list", e);
        }
    }

    // Has same affects on rdf as appendToList(String identifier, String prop, String otherResource)
    // Also adds a reference property to otherResource of identifier resource via referenceProperty.
    public void appendToList(String identifier, String prop,
            String otherResource, String referenceProperty)
            throws ContentModificationException {
        LOG.entering(this.getClass().getName(), "appendToList");
            // This call dispatches to any subclass override, so in TransactionalPropertyUpdater
            // the append commits on its own and the back reference below is added outside that
            // transaction.
            appendToList(identifier, prop, otherResource);
            try {
                Resource item = getResource(identifier);
                Resource otherItem = getResource(otherResource);
                Property property = getProperty(referenceProperty);
                // The back reference runs from otherResource to identifier, the reverse direction
                // of prop.
                getModel().add(otherItem, property, item);
                LOG.log(Level.FINEST, "Added back reference to item ({0}) other ({1}) reference property ({2})", new Object[]{item, otherItem, property});
            } catch (JenaException e) {
                throw new ContentModificationException(otherResource, "Unable to add back reference", e);
            }
    }

    // Places a resource into the model.
    // Note this does not work in situations where nesting is required - use updateList for that.
    public void updateAssociation(String identifier, String prop, String otherResource)
            throws ContentModificationException {
        try {
            Resource item = getResource(identifier);
            Resource otherItem = getResource(otherResource);
            Property property = getProperty(prop);
            // removeAll drops every value of the property, lists included; the cells of a removed
            // list stay in the graph.
            item.removeAll(property);        
            item.addProperty(property, otherItem);
        } catch (JenaException e) {
            throw new ContentModificationException(identifier, "Unable to update association", e);
        }       
    }

    public void updateLiteral(String identifier, String prop, String value) throws ContentModificationException {
        try {
            Resource item = getResource(identifier);
            Property property = getProperty(prop);
            item.removeAll(property);        
            // The value is stored as a plain literal.
            item.addProperty(property, value);
        } catch (JenaException e) { 
            throw new ContentModificationException(identifier, "Unable to update literal", e);
        }                
    }

    /** 
     * Will handle situations where identifier is mapped onto another "item" - will result in 
     * a nested list of Resources.
     * e.g. item1 fac:child item2.
     */
    public void updateList(String identifier, String prop, List<String> resources) throws ContentModificationException {
        try {
            Resource item = getResource(identifier); // list owner
            Property property = getProperty(prop);   // mapping from list owner to list root node.
            // The new list is built before the old one is removed, so a failure while building
            // leaves the old list attached.
            RDFList list = createList(item, resources);
            updateList(item, property, list);
        } catch (JenaException e) {
            throw new ContentModificationException(identifier, "Unable to update list", e);
        }
    }

    // Removes any existing list for the property, and the item's link to it, before attaching the
    // new one.
    private void updateList(Resource item, Property property, RDFList list) {
        if (item.hasProperty(property)) {
            RDFNode node = item.getProperty(property).getObject();
            // Only a list value is cleared; any other value stays, leaving the item with more than
            // one value for the property.
            if (node.canAs(RDFList.class)) {
                RDFList oldList = node.as(RDFList.class);
                oldList.removeList();
                item.getModel().remove(item, property, node);
            }
        }
        item.addProperty(property, list);
    }

    public void updateListWithIdentifiable(String identifier,
            String prop, List<Identifiable> resources) throws ContentModificationException {
        try {
            Resource item = getResource(identifier); // list owner
            Property property = getProperty(prop);   // mapping from list owner to list root node.
            RDFList list = createListWithIdentifiable(item, resources);
            updateList(item, property, list);
        } catch (JenaException e) {
            throw new ContentModificationException(identifier, "Unable to update list", e);
        }
    }

    /**
     * Members keep the order of resources; an empty input gives an empty list.
     */
    private RDFList createList(Resource item, List<String> resources) {
        RDFNode[] members = new RDFNode[resources.size()];
        for (int i = 0; i < resources.size(); i++) {
            String otherItem = resources.get(i);
            members[i] = getResource(otherItem);
        }
        return item.getModel().createList(members);
    }
    
    private RDFList createListWithIdentifiable(Resource item, List<Identifiable> resources) {
        RDFNode[] members = new RDFNode[resources.size()];
        for (int i = 0; i < resources.size(); i++) {
            Identifiable otherItem = resources.get(i);
            // Only the id of each Identifiable is used.
            members[i] = getResource(otherItem.getId());
        }
        return item.getModel().createList(members);
    }
}
