/*
 * Implements both getModelFor variants on top of subclass hooks: a view-specific lookup through
 * getLensModel, then the default model if fallback is requested. Subclasses supply getLensModel
 * and getDefaultModel.
 */
package com.lanbevio.facet.data;

import com.hp.hpl.jena.rdf.model.Model;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractDataModelFactory implements DataModelFactory {

	private static final String CLASS = AbstractDataModelFactory.class
	    .getName();

	private Logger logger = Logger.getLogger(getClass().getName());

	protected Logger getLogger() {
		return logger;
	}

	public abstract Model getDefaultModel();

	@Override
	public Model getModelFor(String viewId) {
		return getModelFor(viewId, true);
	}

	@Override
	public Model getModelFor(String viewId, boolean fallbackToDefault) {
		logger.logp(Level.FINEST, CLASS, "getModelFor",
		    "Getting model for {0}; fallback to default = {1} ", new Object[] {
		        viewId, fallbackToDefault });
		Model model = getLensModel(viewId);
		// The default model is fetched only when no view-specific model exists and fallback is
		// true; otherwise null can be returned.
		if (model == null && fallbackToDefault)
			model = getDefaultModel();
		return model;
	}

	protected abstract Model getLensModel(String lensId);

}
