package com.lanbevio.facet.servlet;

import com.hp.hpl.jena.rdf.model.Model;
import com.lanbevio.facet.delegate.ContentDelegateFactory;
import com.lanbevio.servlet.ApplicationConfig;
import com.lanbevio.servlet.HandlerRequest;
import com.lanbevio.servlet.HandlerResponse;

import java.io.IOException;
import java.text.MessageFormat;

import javax.servlet.ServletException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Puts the data model and the lens model into request attributes before the rest of the chain
 * runs; subclasses supply the models.
 */
public abstract class ConfigFilter
    extends AbstractModelFilter
{
    private final Logger LOG = Logger.getLogger(this.getClass());

    /**
     * Servlet context attribute key used by ConfigFilter to
     * store an instance of the data model.
     */
    private String dataModelAttribute;

    /**
     * Servlet context attribute key used by the ConfigFilter to
     * store an instance of the lens model.
     */
    private String lensAttribute;

    protected abstract Model getDataModels();
    protected abstract Model getLenses();

    @Override
    protected void init(ApplicationConfig config) {
        super.init(config);

        // Each key names both the context attribute used as the cache and the request attribute
        // handed downstream.
        dataModelAttribute = config.getInitParameter("dataModelAttribute",
                ContentDelegateFactory.DATA_MODEL_ATTRIBUTE);
        lensAttribute = config.getInitParameter("lensAttribute",
                ContentDelegateFactory.LENS_MODEL_ATTRIBUTE);
    }

    @Override
    protected boolean filter(HandlerRequest request,
            HandlerResponse response)
            throws IOException, ServletException
    {
        LOG.log(Level.DEBUG, "filter(...)");

        // Both models are set before super.filter so handlers further down can read them.
        configureDataModels(request);
        configureLenses(request);

        return super.filter(request, response);
    }

    /**
     * Retrieve data models and store in the specified request.
     *
     * @param request HandlerRequest
     * @throws IllegalStateException if models could not be read
     */
    private void configureDataModels(HandlerRequest request)
            throws IllegalStateException
    {
        Model dataModels = null;

        // With caching off the context is never consulted, so getDataModels is called on every
        // request.
        if (isCaching())
        {
            dataModels = getCachedModel(dataModelAttribute);
        }
        // Null means either caching is off or nothing has been stored under this key yet.
        if (dataModels == null)
        {
            LOG.log(Level.DEBUG, "No cached data models, loading...");
            dataModels = getDataModels();
            cache(dataModelAttribute, dataModels);
        }

        LOG.log(Level.DEBUG, MessageFormat.format(
                "setting request attribute {0}", dataModelAttribute));
        request.setAttribute(dataModelAttribute, dataModels);
    }

    /**
     * Retrieve lenses and store in the specified request.
     *
     * @param request HandlerRequest
     * @throws IllegalStateException if models could not be read
     */
    private void configureLenses(HandlerRequest request)
            throws IllegalStateException
    {
        Model lenses = null;

        if (isCaching())
        {
            lenses = getCachedModel(lensAttribute);
        }

        if (lenses == null)
        {
            LOG.log(Level.DEBUG, "No cached lenses, loading...");
            lenses = getLenses();
            cache(lensAttribute, lenses);
        }
        LOG.log(Level.DEBUG, MessageFormat.format(
                "setting request attribute {0}", lensAttribute));
        request.setAttribute(lensAttribute, lenses);
    }
}
