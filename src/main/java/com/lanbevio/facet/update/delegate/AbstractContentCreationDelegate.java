/*
 * Creates an item by adding a submitted RDF model to a named stored model, and refuses when the
 * item already has statements there. create checks its arguments, runs the validate hook, opens
 * the model, tests for the item, then passes the incoming model to the updater that a subclass
 * supplies. The model is closed once it has been opened.
 */
package com.lanbevio.facet.update.delegate;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.shared.JenaException;
import com.lanbevio.facet.delegate.AbstractModelDelegate;
import com.lanbevio.facet.update.data.ModelUpdater;

import java.util.logging.Level;

public abstract class AbstractContentCreationDelegate extends
        AbstractModelDelegate implements ContentCreationDelegate {

    private Model dataModels;

    public AbstractContentCreationDelegate(Model dataModels, String baseURI) {
        super(baseURI);
        this.dataModels = dataModels;
    }

    public String create(String modelURI, UpdateRequest updateRequest)
            throws ContentCreationException, InvalidDataException {
        if (modelURI == null) {
            throw new ContentCreationException("Must specify model URI");
        }
        if (updateRequest == null) {
            throw new ContentCreationException(
                    "Must provide some data to update");
        }
        validate(updateRequest);
        Model incoming = updateRequest.getModel();
        // Opened before the try, so a failure here skips the finally block.
        Model stored = getDataModelFactory().getNamedModel(modelURI);
        try {
            Resource itemResource = stored.getResource(updateRequest
                    .getItemId());
            // A null predicate matches any property. The message strips the base URI: base B/ with
            // item B/item1 gives item1.
            if (stored.contains(itemResource, null)) {
                String itemId = updateRequest.getItemId();
                itemId = itemId.replace(this.getBaseURI(), "");
                throw new ContentCreationException("Item already exists: "
                        + itemId);
            }
            ModelUpdater updater = getModelUpdater(stored);
            getLogger().log(Level.FINEST, "Updating using model updater");
            updater.add(incoming);
        } catch (JenaException e) {
            throw new ContentCreationException("Unable to create item", e);
        } finally {
            close(stored);
        }
        return updateRequest.getItemId();
    }

    /**
     * Runs before any model is opened, so an override that throws leaves nothing to close.
     */
    protected void validate(UpdateRequest updateRequest) {
        // Hook for subclasses; accepts everything by default.
    }

    protected Model getDataModels() {
        return dataModels;
    }

    protected abstract ModelUpdater getModelUpdater(Model model);

}
