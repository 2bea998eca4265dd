/*
 * Supplies model-loading and model-caching helpers to filters that subclass it; ConfigFilter is
 * one such subclass. The "caching" init parameter, which defaults to true, is read in init. init
 * must run before cache or isCaching, because until then caching is false. A subclass first asks
 * getCachedModel for a servlet-context attribute. On a miss it loads the model, usually through
 * getModel and Jena's shared FileManager, and hands the result to cache.
 */
package com.lanbevio.facet.servlet;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.util.FileManager;
import com.lanbevio.servlet.ApplicationConfig;
import com.lanbevio.servlet.filter.AbstractFilter;

import java.text.MessageFormat;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public abstract class AbstractModelFilter
    extends AbstractFilter
{
    private static final Logger LOG =
            Logger.getLogger(AbstractModelFilter.class);

    /**
     * Stays false until init reads the parameter. While it is false, cache stores nothing.
     */
    private boolean caching;

    /**
     * Should this filter cache its model?
     *
     * @return true if caching
     */
    protected boolean isCaching() {
        return caching;
    }

    @Override
    protected void init(ApplicationConfig config) {
        super.init(config);

        caching = config.getInitParameter("caching", true);
    }

    protected Model getCachedModel(String attributeName) {
        // Reads the attribute from the whole servlet context, so every filter using the same
        // attribute name sees the same model. A non-Model value under that name fails the cast.
        return (Model)getContext().getAttribute(attributeName);
    }

    protected void cache(String attributeName, Model toCache) {
        if (caching == true) {
            getContext().setAttribute(attributeName, toCache);
            LOG.log(Level.DEBUG, MessageFormat.format(
                    "Added {0} to cache", attributeName));
        }
    }

    protected Model getModel(ApplicationConfig config,
            String configurationParameter, String defaultValue)
    {
        String item = config.getInitParameter(configurationParameter,
                defaultValue);
        LOG.log(Level.INFO, MessageFormat.format(
                "Loading Config Model {0}", item));
        try {
            // Loads through the process-wide FileManager. If FacetContextListener has registered
            // its locator, a bare name such as "dataModels.rdf" can resolve inside that directory.
            return FileManager.get().loadModel(item);
        } catch (Exception e) {
            LOG.log(Level.ERROR, "Error reading configuration model", e);
            // Any load failure ends init with an unchecked exception. The message names the
            // configuration parameter, not the file that failed.
            throw new RuntimeException(
                    "Unable to load model from attribute " +
                            configurationParameter, e);
        }
    }
}
