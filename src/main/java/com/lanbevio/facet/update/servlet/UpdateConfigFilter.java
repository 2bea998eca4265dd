/*
 * Puts an update configuration model into each request's attributes before filtering goes on. The
 * attribute name comes from an init parameter, falling back to the ContentCreationDelegate
 * constant. When caching is on, a cached model under that name is reused. On a miss, or with
 * caching off, the subclass's getUpdateConfiguration supplies the model and it is passed to cache.
 * init must run before filter so the attribute name is set.
 */
package com.lanbevio.facet.update.servlet;

import com.hp.hpl.jena.rdf.model.Model;
import com.lanbevio.facet.servlet.AbstractModelFilter;
import com.lanbevio.facet.update.delegate.ContentCreationDelegate;
import com.lanbevio.servlet.ApplicationConfig;
import com.lanbevio.servlet.HandlerRequest;
import com.lanbevio.servlet.HandlerResponse;

import java.io.IOException;
import java.util.logging.Level;

import javax.servlet.ServletException;

public abstract class UpdateConfigFilter extends AbstractModelFilter {

   private String updateConfigurationAttribute;

   @Override
   protected void init(ApplicationConfig config) {
      super.init(config);
      updateConfigurationAttribute = config.getInitParameter(
            "updateConfigurationAttribute",
            ContentCreationDelegate.UPDATE_CONFIGURATION_ATTRIBUTE);
   }

   @Override
   protected boolean filter(HandlerRequest request,
         HandlerResponse response) throws IOException, ServletException {
      // Done before super.filter so later handlers can read the model from the request.
      configureUpdateConfiguration(request);
      return super.filter(request, response);
   }

   private void configureUpdateConfiguration(HandlerRequest request) throws IllegalStateException {
      Model updateConfiguration = null;
      if (isCaching()) {
         updateConfiguration = getCachedModel(updateConfigurationAttribute);
      }
      // Also reached on every request when caching is off, since updateConfiguration is still null
      // then.
      if (updateConfiguration == null) {
         getLogger().log(Level.FINEST, "No cached update config, loading...");
         updateConfiguration = getUpdateConfiguration();
         cache(updateConfigurationAttribute, updateConfiguration);
      }
      request.setAttribute(updateConfigurationAttribute, updateConfiguration);
   }

   protected abstract Model getUpdateConfiguration();
}
