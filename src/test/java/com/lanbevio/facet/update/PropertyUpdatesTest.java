/*
 * Checks two things about updates to a content item's properties in an in-memory model.
 * PropertyUpdaterImpl's list methods are expected to leave exactly one RDF list as the value of
 * the parts property, and DefaultPropertyModificationDelegate is expected to close its model when
 * it refuses to update a Deleted item. parts() asserts that the property has a single value before
 * reading it as a list, so an old list left beside the new one fails the test.
 */
package com.lanbevio.facet.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;
import com.lanbevio.facet.lifecycle.ContentGoneException;
import com.lanbevio.facet.lifecycle.LIFECYCLE;
import com.lanbevio.facet.update.data.PropertyUpdaterImpl;
import com.lanbevio.facet.update.delegate.DefaultPropertyModificationDelegate;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/**
 * The list rules of the property updates, and the model of a refused update.
 */
public class PropertyUpdatesTest {
    private static final String CONTENT = "http://example.org/content/";
    private final Model model = ModelFactory.createDefaultModel();
    private final Property parts = model.createProperty("http://example.org/ns/parts");
    private final Resource item = model.createResource(CONTENT + "item");

    private List<RDFNode> parts() {
        List<RDFNode> values = model.listObjectsOfProperty(item, parts).toList();
        assertEquals(1, values.size());
        // asJavaList gives the members in list order, which the assertions compare with resources.
        return ((RDFList) values.get(0).as(RDFList.class)).asJavaList();
    }

    @Test
    public void listsReplaceTheOldValueOfTheProperty() throws Exception {
        PropertyUpdaterImpl updater = new PropertyUpdaterImpl(model);
        // The item starts with an empty list, rdf:nil, so appending "a" is expected to give the
        // one-member list [a].
        item.addProperty(parts, RDF.nil);
        updater.appendToList(item.getURI(), parts.getURI(), CONTENT + "a");
        assertEquals(Arrays.asList(model.getResource(CONTENT + "a")), parts());
        // Replacing with b and c must drop a and the old list; parts() fails if two values remain.
        updater.updateList(item.getURI(), parts.getURI(), Arrays.asList(CONTENT + "b", CONTENT + "c"));
        assertEquals(Arrays.asList(model.getResource(CONTENT + "b"), model.getResource(CONTENT + "c")), parts());
    }

    @Test
    public void refusedUpdateClosesItsModel() throws Exception {
        item.addProperty(RDF.type, LIFECYCLE.Deleted);
        // Overriding getModel hands the delegate the test's own model, so the same instance can be
        // checked for closing afterwards.
        DefaultPropertyModificationDelegate delegate = new DefaultPropertyModificationDelegate(model, CONTENT) {
            @Override
            protected Model getModel() {
                return model;
            }
        };
        try {
            // The item is typed Deleted, so this update is expected to be refused with
            // ContentGoneException.
            delegate.updateLiteral(item.getURI(), parts.getURI(), "x");
        } catch (ContentGoneException expected) {
            // refused
        }
        // The model is expected to be closed even though the update was refused.
        assertTrue(model.isClosed());
    }
}
