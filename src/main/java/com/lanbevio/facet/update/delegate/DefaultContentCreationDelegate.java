/*
 * Default creation delegate: writes through a TransactionalModelUpdater and resolves named models
 * with a DefaultDataModelFactory over the backing model passed to the constructor.
 */
package com.lanbevio.facet.update.delegate;

import com.hp.hpl.jena.rdf.model.Model;
import com.lanbevio.facet.data.DataModelFactory;
import com.lanbevio.facet.data.DefaultDataModelFactory;
import com.lanbevio.facet.update.data.ModelUpdater;
import com.lanbevio.facet.update.data.TransactionalModelUpdater;

public class DefaultContentCreationDelegate extends
        AbstractContentCreationDelegate {

    public DefaultContentCreationDelegate(Model dataModels, String baseURI) {
        super(dataModels, baseURI);
    }

    protected ModelUpdater getModelUpdater(Model model) {
        return new TransactionalModelUpdater(model);
    }

    @Override
    protected DataModelFactory getDataModelFactory() {
        // A new factory is built on each call, over the same backing model.
        return new DefaultDataModelFactory(getDataModels());
    }
}
