/*
 * Changes single properties of one item in a fixed model. Each public method opens the model, runs
 * the lifecycle check on the item, wraps the model in a TransactionalPropertyUpdater and performs
 * one write, then closes the model. The open and validate steps live in
 * getPropertyUpdaterWithValidatedModel, which stores the open model in the model field for the
 * finally block to close. Subclasses can change the updater, the lifecycle manager and the data
 * model factory through protected methods.
 */
package com.lanbevio.facet.update.delegate;

import com.hp.hpl.jena.rdf.model.Model;
import com.lanbevio.facet.content.Identifiable;
import com.lanbevio.facet.data.DATA;
import com.lanbevio.facet.data.DataModelFactory;
import com.lanbevio.facet.data.DefaultDataModelFactory;
import com.lanbevio.facet.delegate.AbstractModelDelegate;
import com.lanbevio.facet.lifecycle.ContentGoneException;
import com.lanbevio.facet.lifecycle.ContentMovedException;
import com.lanbevio.facet.lifecycle.ContentNotFoundException;
import com.lanbevio.facet.lifecycle.LifecycleManager;
import com.lanbevio.facet.lifecycle.LifecycleManagerImpl;
import com.lanbevio.facet.update.data.PropertyUpdater;
import com.lanbevio.facet.update.data.TransactionalPropertyUpdater;

import java.util.List;

public class DefaultPropertyModificationDelegate extends
        AbstractModelDelegate implements PropertyModificationDelegate {
    private Model dataModels;

    /**
     * Name of the model every operation opens; the two-argument constructor uses
     * DATA.DEFAULT_MODEL_ID.
     */
    private String modelURI;

    /**
     * Written on each call by getPropertyUpdaterWithValidatedModel and read by the finally blocks.
     * It therefore holds the model of the latest call, and the open-then-close pairing relies on
     * one call at a time per instance.
     */
    private Model model;

    public DefaultPropertyModificationDelegate(Model dataModels, String baseURI) {
        this(dataModels, baseURI, DATA.DEFAULT_MODEL_ID);

    }

    public DefaultPropertyModificationDelegate(Model dataModels,
            String baseURI, String modelURI) {
        super(baseURI);
        this.dataModels = dataModels;
        this.modelURI = modelURI;
    }

    public void appendToList(String identifier, String property,
            String otherResource) throws ContentModificationException,
            ContentGoneException, ContentMovedException,
            ContentNotFoundException {
        PropertyUpdater updater = null;
        try {
            updater = getPropertyUpdaterWithValidatedModel(identifier);
            updater.appendToList(identifier, property, otherResource);
        } finally {
            // updater stays null when opening or validating the model throws, and then this block
            // closes nothing: a model that failed validation is already closed. The methods below
            // follow the same pattern.
            if (updater != null) {
                close(model);
            }
        }
    }

    public void appendToList(String identifier, String property,
            String otherResource, String referenceProperty)
            throws ContentModificationException, ContentGoneException,
            ContentMovedException, ContentNotFoundException {

        PropertyUpdater updater = null;
        try {
            updater = getPropertyUpdaterWithValidatedModel(identifier);
            // Same flow as the three-argument form, with referenceProperty passed through to the
            // updater unchanged.
            updater.appendToList(identifier, property, otherResource,
                    referenceProperty);
        } finally {
            if (updater != null) {
                close(model);
            }
        }
    }

    public void updateAssociation(String identifier, String property,
            String otherResource) throws ContentModificationException,
            ContentGoneException, ContentMovedException,
            ContentNotFoundException {
        PropertyUpdater updater = null;
        try {
            updater = getPropertyUpdaterWithValidatedModel(identifier);
            updater.updateAssociation(identifier, property, otherResource);
        } finally {
            if (updater != null) {
                close(model);
            }
        }
    }

    public void updateLiteral(String identifier, String property, String value)
            throws ContentModificationException, ContentGoneException,
            ContentMovedException, ContentNotFoundException {
        PropertyUpdater updater = null;
        try {
            updater = getPropertyUpdaterWithValidatedModel(identifier);
            updater.updateLiteral(identifier, property, value);
        } finally {
            if (updater != null) {
                close(model);
            }
        }
    }

    public void updateList(String identifier, String property,
            List<String> resources) throws ContentModificationException,
            ContentGoneException, ContentMovedException,
            ContentNotFoundException {
        PropertyUpdater updater = null;
        try {
            updater = getPropertyUpdaterWithValidatedModel(identifier);
            updater.updateList(identifier, property, resources);
        } finally {
            if (updater != null) {
                close(model);
            }
        }
    }

    
    public void updateListWithIdentifable(String identifier, String property,
            List<Identifiable> resources) throws ContentModificationException,
            ContentGoneException, ContentMovedException,
            ContentNotFoundException {
        PropertyUpdater updater = null;
        try {
            updater = getPropertyUpdaterWithValidatedModel(identifier);
            // Forwards the list of Identifiable items to the updater's Identifiable variant;
            // otherwise the flow matches updateList.
            updater.updateListWithIdentifiable(identifier, property, resources);
        } finally {
            if (updater != null) {
                close(model);
            }
        }
    }
    @Override
    protected DataModelFactory getDataModelFactory() {
        // A new factory over the backing model is built on every call.
        return new DefaultDataModelFactory(dataModels);
    }

    protected Model getModel() {
        // Delegates to the inherited getModel with the model URI fixed at construction.
        return getModel(modelURI);
    }

    private PropertyUpdater getPropertyUpdaterWithValidatedModel(
            String identifier) throws ContentGoneException,
            ContentMovedException, ContentNotFoundException {
        model = getModel();
        // Throws for gone, moved or missing items before any updater is made, so none of the
        // property writes reach such items. The caller closes the model only once it has an
        // updater, so a failed validation closes it here.
        try {
            validateDataModel(model, identifier);
        } catch (Exception e) {
            close(model);
            throw e;
        }
        // Only reached after validation passes, so a returned updater means the item passed the
        // lifecycle check.
        return getPropertyUpdater(model);
    }

    /**
     * Gets the property updater.
     * 
     * @param model
     *            the model.
     * @return the property updater.
     */
    protected PropertyUpdater getPropertyUpdater(Model model) {
        // A new updater is built on each call over the given model.
        return new TransactionalPropertyUpdater(model);
    }

    /**
     * Validates the data model.
     * 
     * @param toValidate
     *            the model to validate.
     * @param identifier
     *            the identifier of the item to validate.
     * @throws ContentGoneException
     * @throws ContentMovedException
     * @throws ContentNotFoundException
     */
    protected void validateDataModel(Model toValidate, String identifier)
            throws ContentGoneException, ContentMovedException,
            ContentNotFoundException {
        // Runs a fresh LifecycleManager on each call; any of its three exceptions stops the write.
        getLifecycleManager().apply(toValidate, identifier);
    }

    /**
     * Gets the lifecycle manager.
     * 
     * @return the lifecycle manager.
     */
    protected LifecycleManager getLifecycleManager() {
        // Override to supply a different lifecycle check for validateDataModel.
        return new LifecycleManagerImpl();
    }
}
