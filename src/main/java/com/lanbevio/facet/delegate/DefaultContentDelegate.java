/*
 * Supplies the base delegate with its data models and lens definitions, either as ready-made
 * models or parsed from two files, and turns them into factories on demand. Each call to
 * getLensFactory, getDataModelFactory or getLifecycleManager builds a new object over the same
 * models. validateDataModel hands each model to a fresh lifecycle manager, which may throw gone,
 * moved or not-found exceptions.
 */
package com.lanbevio.facet.delegate;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.lanbevio.facet.data.DataModelFactory;
import com.lanbevio.facet.data.DefaultDataModelFactory;
import com.lanbevio.facet.lens.DefaultLensFactory;
import com.lanbevio.facet.lens.LensFactory;
import com.lanbevio.facet.lifecycle.ContentGoneException;
import com.lanbevio.facet.lifecycle.ContentMovedException;
import com.lanbevio.facet.lifecycle.ContentNotFoundException;
import com.lanbevio.facet.lifecycle.LifecycleManager;
import com.lanbevio.facet.lifecycle.LifecycleManagerImpl;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

public class DefaultContentDelegate
        extends AbstractContentDelegate {

    private Model dataModels;
    private Model lenses;

    public DefaultContentDelegate(Model dataModels, Model lenses, String baseURI) {
        super(baseURI);
        this.dataModels = dataModels;
        this.lenses = lenses;
    }

    /**
     * Parses both files in Jena's default syntax, RDF/XML. A file that can't be read throws
     * UncheckedIOException.
     */
    public DefaultContentDelegate (String dataModelsFile, String lensesFile, String baseURI) {
        super(baseURI);
        try {
            dataModels = ModelFactory.createDefaultModel();
            // Each stream is closed by try-with-resources even if parsing fails. A failure on the
            // data-models file stops before the lens file is opened.
            try (FileInputStream in = new FileInputStream(dataModelsFile)) {
                dataModels.read(in, "");
            }

            lenses = ModelFactory.createDefaultModel();
            try (FileInputStream in = new FileInputStream(lensesFile)) {
                lenses.read(in, "");
            }
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    protected LensFactory getLensFactory() {
        return new DefaultLensFactory(lenses);
    }

    protected DataModelFactory getDataModelFactory() {
        return new DefaultDataModelFactory(dataModels);
    }

    protected void validateDataModel(Model toValidate, String identifier)
            throws ContentGoneException,
            ContentMovedException,
            ContentNotFoundException {
        // Subclasses override this to skip or change the lifecycle checks, as FeedContentDelegate
        // does.
        getLifecycleManager().apply(toValidate, identifier);
    }

    protected LifecycleManager getLifecycleManager() {
        return new LifecycleManagerImpl();
    }
}
