package com.lanbevio.facet.data;

import com.hp.hpl.jena.rdf.model.Model;

/**
 * Implementations of this interface know how to return a data model for a
 * given view id.
 */
public interface DataModelFactory {

  /**
   * Get the default data model {@link Model} to use if additional data models
   * are not specified.
   * 
   * @return default data model
   */
  Model getDefaultModel();

  /**
   * Get the data model {@link Model} to use with the view identified by
   * viewId. The same as calling {@link #getModelFor(String, boolean)} with
   * true as the second parameter.
   * 
   * @param viewId
   *          identifier of the view to get a data model for.
   * @return data model to use
   */
  Model getModelFor(String viewId);

  /**
   * Get the data model {@link Model} to use with the view identified by
   * viewId. If there is no specific data model configured for viewId, then if
   * fallback is true, the default data model will be returned, otherwise null
   * will be returned.
   * 
   * @param viewId
   *          identifier of the view to get a model for
   * @param fallback
   *          true if the default data model should be returned if there is no
   *          specific model for viewId
   * @return data model to use
   */
  Model getModelFor(String viewId, boolean fallback);

  /**
   * Get the data model {@link Model} identified by modelURI.
   * 
   * @param modelURI
   *          identifier of the model to be returned
   * @return the identified model
   */
  Model getNamedModel(String modelURI);
}
