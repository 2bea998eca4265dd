/*
 * Default update delegate that applies the insert and delete sets through a
 * TransactionalModelUpdater, resolving models with a DefaultDataModelFactory built over the
 * backing model given at construction.
 */
package com.lanbevio.facet.update.delegate;

import com.hp.hpl.jena.rdf.model.Model;
import com.lanbevio.facet.data.DataModelFactory;
import com.lanbevio.facet.data.DefaultDataModelFactory;
import com.lanbevio.facet.delegate.ContentDelegate;
import com.lanbevio.facet.update.data.ModelUpdater;
import com.lanbevio.facet.update.data.TransactionalModelUpdater;

public class DefaultContentUpdateDelegate extends
        AbstractContentUpdateDelegate {
    public DefaultContentUpdateDelegate(Model dataModels,
                                        ContentDelegate delegate, String baseURI) {
        super(dataModels, delegate, baseURI);
    }

    @Override
    protected ModelUpdater getModelUpdater(Model model) {
        // A fresh updater wraps each model, and the base class closes that model after use.
        return new TransactionalModelUpdater(model);
    }

    @Override
    protected DataModelFactory getDataModelFactory() {
        return new DefaultDataModelFactory(getDataModels());
    }
}
