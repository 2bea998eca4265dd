/*
 * Supplies the update configuration as one model obtained in init through the inherited getModel,
 * using the UPDATE_CONFIG key or updateConfig.rdf as default; every later call returns that same
 * model.
 */
package com.lanbevio.facet.update.servlet;

import com.hp.hpl.jena.rdf.model.Model;
import com.lanbevio.servlet.ApplicationConfig;

public class SimpleUpdateConfigFilter extends UpdateConfigFilter {

   private static final String UPDATE_CONFIG = "SimpleUpdateConfigFilter.UPDATE_CONFIG";
   private static final String DEFAULT_UPDATE_CONFIG = "updateConfig.rdf";

   private Model _updateConfiguration;

   @Override
   protected void init(ApplicationConfig config) {
      super.init(config);
      // super.init runs first so the inherited setup is done before getModel is called.
      _updateConfiguration = getModel(config, UPDATE_CONFIG, DEFAULT_UPDATE_CONFIG);
   }

   @Override
   protected Model getUpdateConfiguration() {
      return _updateConfiguration;
   }
}
