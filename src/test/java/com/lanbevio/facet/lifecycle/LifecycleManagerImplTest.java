/*
 * Checks how LifecycleManagerImpl.apply judges a content item: a live item passes, an item absent
 * as a subject is not found, a Deleted item is gone, and a Moved item counts as moved only with a
 * new location. Each test starts from a new model holding the item with an rdfs:label, then adds
 * lifecycle types and properties. apply() turns a thrown ContentException into a return value,
 * null when nothing is thrown, so tests can compare exception classes and messages.
 */
package com.lanbevio.facet.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.hp.hpl.jena.rdf.model.Model;
import com.lanbevio.facet.content.ContentException;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;
import org.junit.Test;

public class LifecycleManagerImplTest {
    private static final String ID = "http://example.org/content/x";
    private final Model model = ModelFactory.createDefaultModel();
    /**
     * The label makes the item a subject of the model, which is what the live case needs.
     */
    private final Resource item = model.createResource(ID).addProperty(RDFS.label, "X");

    private ContentException apply() {
        try {
            new LifecycleManagerImpl().apply(model, ID);
            return null;
        } catch (ContentException e) {
            return e;
        }
    }

    @Test
    public void liveItemPasses() {
        assertNull(apply());
    }

    @Test
    public void itemOnlyAsObjectIsNotFound() {
        // removeAll empties the model; the item then reappears only as the object of rdfs:seeAlso,
        // which is expected to count as not found.
        model.removeAll();
        model.createResource("http://example.org/other").addProperty(RDFS.seeAlso, item);
        assertEquals(ContentNotFoundException.class, apply().getClass());
    }

    @Test
    public void deletedIsGoneWithItsMessage() {
        item.addProperty(RDF.type, LIFECYCLE.Deleted);
        // Without a LIFECYCLE.message the gone exception is expected to carry a null message; once
        // one is added, its text is expected.
        assertNull(apply().getMessage());
        item.addProperty(LIFECYCLE.message, "Withdrawn");
        ContentException gone = apply();
        assertEquals(ContentGoneException.class, gone.getClass());
        assertEquals("Withdrawn", gone.getMessage());
    }

    @Test
    public void movedNeedsANewLocation() {
        item.addProperty(RDF.type, LIFECYCLE.Moved).addProperty(LIFECYCLE.message, "Elsewhere");
        // Moved with a message but no newLocation is expected to fall back to
        // ContentGoneException.
        assertEquals(ContentGoneException.class, apply().getClass());
        item.addProperty(LIFECYCLE.newLocation, "/y");
        // With "/y" added, the cast is expected to hold, carrying both the location and the
        // message.
        ContentMovedException moved = (ContentMovedException) apply();
        assertEquals("/y", moved.getNewLocation());
        assertEquals("Elsewhere", moved.getMessage());
    }

    @Test
    public void deletedWinsOverMoved() {
        item.addProperty(RDF.type, LIFECYCLE.Moved).addProperty(LIFECYCLE.newLocation, "/y");
        item.addProperty(RDF.type, LIFECYCLE.Deleted);
        // Even with a new location present, the Deleted type is expected to decide the outcome.
        assertEquals(ContentGoneException.class, apply().getClass());
    }
}
