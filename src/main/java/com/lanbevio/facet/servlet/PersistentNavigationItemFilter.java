/*
 * Loads one configured content item through a content delegate and keeps it either in the session
 * or in the servlet context. Later requests in that scope then skip the load. init reads attribute
 * name, lens id, item id and base URI, and rejects any that is null or empty. It also reads scope,
 * which defaults to "session" and is not checked. On each request, filter tests the chosen scope
 * with alreadyLoaded. Only if nothing is stored does it run loadContentItem and then
 * persistContentItem, and it passes the request on either way.
 */
package com.lanbevio.facet.servlet;

import com.lanbevio.facet.content.ContentException;
import com.lanbevio.facet.content.ContentItem;
import com.lanbevio.facet.delegate.AbstractContentDelegateFactory;
import com.lanbevio.facet.delegate.ContentDelegate;
import com.lanbevio.facet.delegate.ContentDelegateFactory;
import com.lanbevio.facet.lens.MissingLensException;
import com.lanbevio.servlet.ApplicationConfig;
import com.lanbevio.servlet.HandlerRequest;
import com.lanbevio.servlet.HandlerResponse;
import com.lanbevio.servlet.filter.AbstractFilter;
import com.lanbevio.util.ObjectFactoryException;

import java.io.IOException;
import java.util.Collections;
import java.util.logging.Level;

import javax.servlet.ServletException;

public class PersistentNavigationItemFilter
extends AbstractFilter
{
    /**
     * When this init parameter is absent, the attribute name is "item".
     */
    private static final String PARAM_ATTRIBUTE_NAME = "facetItemKey";

    // filter configuration
    private String attributeName;
    private String lensId;
    private String contentItemId;
    private String baseURI;
    private String scope;

    @Override
    protected void init(ApplicationConfig config)
    {
        super.init(config);
        this.attributeName = getAttributeName(config);
        // Each value is checked right after it is read, so the first missing parameter is the one
        // reported.
        validate(PARAM_ATTRIBUTE_NAME, this.attributeName);

        this.lensId = getLensId(config);
        validate("lensId", this.lensId);

        this.contentItemId = getContentItemId(config);
        validate("contentItemId", this.contentItemId);

        this.baseURI = getBaseURI(config);
        validate("baseURI", this.baseURI);

        // Any value other than the exact string "session" stores the item in the servlet context,
        // which every session shares.
        this.scope = getInitParameter("scope", "session");
    }

    /**
     * Checks if configuration parameter is configured and not empty.
     * 
     * @param paramName configuration parameter name
     * @param paramValue configuration parameter value
     */
    private void validate(String paramName, String paramValue)
    {
        // Null and empty both fail. A value of only spaces passes.
        if(paramValue == null || "".equals(paramValue))
        {
            throw new RuntimeException(
                paramName
                + " should be configured for ContentItemFilter"
            );
        }
    }

    @Override
    protected boolean filter(HandlerRequest request, HandlerResponse response)
    throws IOException, ServletException
    {
        // The item is looked up on every request. If a previous load returned null, nothing was
        // stored, so the next request in that scope tries the load again.
        if(!alreadyLoaded(request))
        {
            getLogger().log(Level.FINEST, "Persistent navigation {0} is not loaded", contentItemId);
            ContentItem item = loadContentItem(request, response);
            persistContentItem(request, response, item);
        }
        return super.filter(request, response);
    }

    protected boolean alreadyLoaded(HandlerRequest request)
    {
        Object loaded = null;
        // The match is case-sensitive. For example, "Session" selects the servlet context.
        if("session".equals(this.scope))
        {
            // session scope is the default value if scope is not defined;
            // any other value uses the servlet context
            loaded = request.getSession().getAttribute(this.attributeName);
        }
        else
        {
            loaded = getConfig().getServletContext().getAttribute(this.attributeName);
        }
        return loaded != null;
    }

    protected void persistContentItem(HandlerRequest request, HandlerResponse response, ContentItem item)
    {
        // A null item, such as the result of a ContentException during loading, leaves the scope
        // unchanged.
        if(item != null)
        {
            if("session".equals(this.scope))
            {
                // session scope is the default value if scope is not defined;
                // any other value uses the servlet context
                request.getSession().setAttribute(this.attributeName, item);
            }
            else
            {
                getConfig().getServletContext().setAttribute(this.attributeName, item);
            }
            getLogger().log(Level.FINEST, "Stored {0} in {1} scope", new Object[] {
                item.getId(),
                scope
            });
        }
    }

    /**
     * The outcome depends on the exception. A ContentException is logged as a warning and returns
     * null, so the request still continues. Delegate-creation and lens errors become
     * ServletException, which ends this request.
     */
    protected ContentItem loadContentItem(HandlerRequest request, HandlerResponse response) throws ServletException
    {
        ContentItem item = null;
        try {
            ContentDelegate delegate = getDelegate(request);
            // An empty map is passed as the third argument, so the item is fetched using only the
            // configured item id and lens id.
            item = delegate.getContentItem(
                this.contentItemId,
                this.lensId,
                Collections.EMPTY_MAP
            );
            getLogger().log(Level.FINEST, "Retrieved content item {0}", item.getId());
        } catch (ContentException e) {
            getLogger().log(Level.WARNING, "Unable to load persistent content", e);
        } catch (ObjectFactoryException e) {
            getLogger().log(Level.SEVERE, "Unable to create delegate", e);
            throw new ServletException(e);
        } catch (MissingLensException e) {
            getLogger().log(Level.SEVERE, "Unable to create lens", e);
            throw new ServletException(e);
        }
        return item;
    }

    /**
     * Retrieves delegate to load content item.
     *
     * @param request servlet request
     * @return content delegate
     * @throws ObjectFactoryException error during creation
     */
    protected ContentDelegate getDelegate(HandlerRequest request) throws ObjectFactoryException
    {
        // The factory is obtained again on each call rather than kept in a field.
        ContentDelegateFactory delegateFactory = getDelegateFactory();
        return delegateFactory.getDelegate(request, this.baseURI);
    }

    protected ContentDelegateFactory getDelegateFactory() throws ObjectFactoryException
    {
        return AbstractContentDelegateFactory.create(getServiceLocator());
    }

    /**
     * @return persistent content item identifier
     */
    protected String getContentItemId(ApplicationConfig config)
    {
        return config.getInitParameter("facet-item");
    }

    /**
     * @return lens identifier, which should be used to create delegate
     */
    protected String getLensId(ApplicationConfig config)
    {
        return config.getInitParameter("facet-lens");
    }

    /**
     * @return base URI of application, data model and lenses should be
     *         retrieved by this base URI
     */
    protected String getBaseURI(ApplicationConfig config)
    {
        String baseURI = config.getInitParameter("facetBaseURI");
        // Falls back to the service locator only when the init parameter is absent. An empty init
        // value, for example facetBaseURI="", is kept and then rejected by validate.
        if(baseURI == null)
        {
            baseURI = getServiceLocator().getString("facetBaseURI");
        }
        return baseURI;
    }

    protected String getAttributeName(ApplicationConfig config)
    {
        return config.getInitParameter(PARAM_ATTRIBUTE_NAME, "item");
    }
}
