/*
 * Copies an RDF collection that hangs off one resource into a results model. applyTo takes the
 * resource URI from the context key "item" and makes it a resource of the source model.
 * getCollectionForResourceId, which the multi-item subclass reuses, rebuilds the list or sequence
 * found under the configured property inside results.
 */
package com.lanbevio.facet.lens;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Seq;

import java.text.MessageFormat;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * A lens which selects a collection of items from an ontology. Returns a
 * model containing a single property on the base resource pointing directly to
 * an collection of items.
 *
 */
public class CollectionLens extends AbstractLens {

    private static final Logger LOG = Logger.getLogger(CollectionLens.class);

    private Property property;

    public CollectionLens(String id, Property property) {
	super(id);
	this.property = property;
    }
    
    public Model applyTo(Model model, Map context, Model results) throws InvalidLensException {
	String id = (String) context.get("item");
	Resource resource = model.createResource(id);
	getCollectionForResourceId(model, results, resource);
	return results;
    }

    protected void getCollectionForResourceId(Model model, Model results, Resource resource) {
	// Clearing any earlier value first means that applying the lens twice to the same resource
	// replaces its collection in results instead of giving the resource two.
	results.removeAll(resource, property, null);
	if (resource.hasProperty(property)) {
	    // Only one value of the property is read, and literal values are ignored.
	    RDFNode node = resource.getProperty(property).getObject();
	    if (!node.isLiteral()) {
		if (node.canAs(RDFList.class)) {
		    RDFList list = node.as(RDFList.class);
		    
		    // The list cells are created anew in results, so the copy does not share list
		    // structure with the source model.
		    RDFList newList = results.createList(list.iterator());
		    
		    LOG.log(Level.DEBUG, MessageFormat.format("Adding rdf collection containing {0} items", newList.size()));
		    
		    results.add(resource, property, newList);
		}
		else if (node.canAs(Seq.class)) {
		    Seq seq = node.as(Seq.class);
		    
		    // Members are added in iteration order, so the new sequence numbers them consecutively
		    // from the first.
		    Seq newSeq = results.createSeq();
		    
		    NodeIterator iter = seq.iterator();
		    while (iter.hasNext()) {
			newSeq.add(iter.nextNode());
		    }
		    
		    LOG.log(Level.DEBUG, MessageFormat.format("Adding rdf sequence containing {0} items", newSeq.size()));
		    
		    results.add(resource, property, newSeq);
		}
	    }
	}
    }

    /**
     * @return Returns the property.
     */
    public Property getProperty() {
	return property;
    }
}
