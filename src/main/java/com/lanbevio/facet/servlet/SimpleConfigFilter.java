package com.lanbevio.facet.servlet;

import com.hp.hpl.jena.rdf.model.Model;
import com.lanbevio.servlet.ApplicationConfig;

/**
 * ConfigFilter that loads the data models and lenses from the model files
 * named by its init parameters.
 */
public class SimpleConfigFilter
    extends ConfigFilter
{
    private static final String DATA_MODELS =
            "SimpleConfigFilter.DATA_MODELS";
    private static final String LENSES =
            "SimpleConfigFilter.LENSES";
    private static final String DEFAULT_DATA_MODELS =
            "dataModels.rdf";
    private static final String DEFAULT_LENSES =
            "lenses.rdf";

    /**
     * Instance of data model loaded at init.
     */
    private Model _dataModels;

    /**
     * Instance of the lens model loaded at init.
     */
    private Model _lenses;

    /**
     * Both models load once here. getDataModels and getLenses then always return these same
     * instances, so the caching flag only decides whether they are also put in the context.
     */
    @Override
    protected void init(ApplicationConfig config) {
        super.init(config);

        // The init parameters SimpleConfigFilter.DATA_MODELS and SimpleConfigFilter.LENSES
        // override the default file names.
        _dataModels = getModel(config, DATA_MODELS, DEFAULT_DATA_MODELS);
        _lenses = getModel(config, LENSES, DEFAULT_LENSES);
    }

    @Override
    protected Model getDataModels() {
        return _dataModels;
    }

    @Override
    protected Model getLenses() {
        return _lenses;
    }
}
