package com.lanbevio.facet.data;

import com.hp.hpl.jena.assembler.Assembler;
import com.hp.hpl.jena.assembler.exceptions.NoImplementationException;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.lanbevio.facet.vocabulary.LENS;

import java.util.logging.Level;

/**
 * Default implementation of {@link DataModelFactory}. This class knows how to
 * read configuration of data models from an RDF model.
 * 
 */
public class DefaultDataModelFactory extends AbstractDataModelFactory {

  private Model dataModels;

  /**
   * Create a new {@link DataModelFactory} using the model passed as an
   * argument to find data model configuration.
   * 
   * @param dataModels
   *          RDF model containing data model configuration
   * @throws IllegalArgumentException
   *           if the dataModels argument is null
   */
  public DefaultDataModelFactory(Model dataModels) {
    if (dataModels == null) {
      throw new IllegalArgumentException(
          "Data model configuration cannot be null");
    }
    this.dataModels = dataModels;
  }

  @Override
  protected Model getLensModel(String lensId) {
    getLogger().log(Level.FINEST, "Getting data model for lens {0}", lensId);
    // getResource does not return null, so an unconfigured lens simply has no APPLIES_TO objects.
    Resource lens = dataModels.getResource(lensId);
    NodeIterator iter = dataModels.listObjectsOfProperty(lens,
        LENS.APPLIES_TO);
    if (!iter.hasNext()) {
      getLogger().log(Level.FINEST, "No specific data model for lens {0}",
          lensId);
      return null;
    }
    // Only the first APPLIES_TO object is used, and which one comes first is not defined. A
    // literal object here throws ClassCastException.
    return constructModel((Resource) iter.nextNode());
  }

  private Model constructModel(Resource referencedModel) {
    // Blank nodes have no URI, so their internal id is logged instead.
    getLogger().log(
        Level.FINEST,
        "Constructing model from {0}",
        referencedModel.isAnon() ? referencedModel.getId() : referencedModel
            .getURI());
    Model model = null;
    try {
      // Only NoImplementationException is turned into a null result; other assembler failures
      // reach the caller.
      model = Assembler.general.openModel(referencedModel);
    } catch (NoImplementationException e) {
      getLogger().log(Level.WARNING,
          "Unable to construct Model from Resource", e);
    }
    return model;
  }

  @Override
  public Model getDefaultModel() {
    getLogger().log(Level.FINEST, "Getting default data model");
    // Built from whatever the configuration says about DATA.DEFAULT_MODEL_ID; this can return
    // null.
    return constructModel(dataModels
        .createResource(DATA.DEFAULT_MODEL_ID));
  }

  @Override
  public Model getNamedModel(String modelURI) {
    getLogger().log(Level.FINEST, "Getting named model {0}", modelURI);
    Resource model = dataModels.getResource(modelURI);
    return constructModel(model);
  }
}
