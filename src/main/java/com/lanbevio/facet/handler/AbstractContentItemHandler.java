/*
 * Gathers the per-request inputs a content-item handler needs: item id, lens id, language and a
 * lens context map. getContext combines a ContextFactoryImpl map with the item id, session
 * language, paging values and publisher values, and stores the result as a request attribute. The
 * item id and the lens id are each found by a fallback chain that starts with a request parameter
 * and then tries a handler parameter; the last step is the path interpreter for the item and the
 * skin default for the lens. Helpers choose redirect or view targets after a failure or when
 * content has moved.
 */
package com.lanbevio.facet.handler;

import com.lanbevio.facet.lifecycle.ContentMovedException;
import com.lanbevio.jsp.skins.Skin;
import com.lanbevio.jsp.skins.SkinUtils;
import com.lanbevio.servlet.ExternalRedirectTarget;
import com.lanbevio.servlet.HandlerRequest;
import com.lanbevio.servlet.HandlerResponse;
import com.lanbevio.servlet.HandlerUtils;
import com.lanbevio.servlet.InternalRedirectTarget;
import com.lanbevio.servlet.Target;

import java.text.MessageFormat;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public abstract class AbstractContentItemHandler extends AbstractFacetHandler {

    public static final String ITEM_KEY = "item";
    public static final String CONTENT_ITEM_PARAMETER = "facet-item";
    public static final String LENS_PARAMETER = "facet-lens";
    public static final String PARAM_SUCCESS_URL = "success-url";
    public static final String PARAM_FAILURE_URL = "failure-url";
    public static final String PARAM_IS_SUCCESS = "is-success";
    public static final String LENS_CONTEXT = "context";
    public static final String PATH_INTERPRETER = "pathInterpreter";
    private static final Logger LOG = Logger.getLogger(AbstractContentItemHandler.class);
    private static final String LANG_SESS_ATTR = "lang";
    private static final String DEFAULT_LANG = "en";
    public static final String OFFSET_HANDLER_PARAM = "offset";
    public static final String LIMIT_HANDLER_PARAM = "limit";
    public static final String PUBLISHER_PORTAL_HANDLER_PARAM = "pppublisher";
    public static final String EXCLUDED_PUBLISHER_IDS_PARAM =  "ppexclude";

    /**
     * The factory map is built first, so the entries put afterwards overwrite request parameters
     * of the same name; for example ?lang=fr is replaced by the session language, or by "en" when
     * the session has none.
     */
    protected Map getContext(HandlerRequest request) {
        ContextFactoryImpl cfi = new ContextFactoryImpl();
        // The extra path must be set before getContext is called, because the factory reads it to
        // fill path template variables; without it no path variables appear.
        cfi.setExtraPath(getPathInterpreter(request).getExtraPath());
        Map parameters = cfi.getContext(getBaseURI(request), request);
        // The item id can be null at this point, in which case the "item" key maps to null.
        parameters.put(getAttributeName(), getContentItemId(request));
        String lang = getLanguage(request);
        parameters.put(LANG_SESS_ATTR, lang);
        String offset = getOffset(request);
        if (offset != null) {
            parameters.put(OFFSET_HANDLER_PARAM, offset);
        }
        String limit = getLimit(request);
        if (limit != null) {
            parameters.put(LIMIT_HANDLER_PARAM, limit);
        }
        String publisherItemId = getPublisherItemId(request);
        // A publisher id takes precedence: excluded publisher ids are added only when no publisher
        // id attribute is present.
        if (publisherItemId != null) {
            parameters.put(PUBLISHER_PORTAL_HANDLER_PARAM, publisherItemId);
            LOG.log(Level.DEBUG, MessageFormat.format("Setting publisher portal id as {0} in facet context", publisherItemId));
        }
        else if (getExcludedPublisherIds(request) != null) {
            parameters.put(EXCLUDED_PUBLISHER_IDS_PARAM, getExcludedPublisherIds(request));
        }
        // Storing the map under "context" lets later processing of the same request read the exact
        // context passed to the delegate.
        request.setAttribute(LENS_CONTEXT, parameters);
        LOG.log(Level.DEBUG, "context = " + parameters);
        return parameters;
    }

    /**
     * Resolution order is request parameter "facet-lens", then the handler parameter of the same
     * name, then the skin's "lens" property for this handler's view id. An empty request parameter
     * is not null, so it is returned as is and stops the chain.
     */
    protected String getLensId(HandlerRequest request) {
        // Look for parameter in the request
        String lensId = request.getParameter(LENS_PARAMETER);
        if (lensId != null){
        	LOG.log(Level.DEBUG, MessageFormat.format("Overriding lens: {0}",lensId));
            return lensId;
        }
        lensId = getHandlerParameter(request, LENS_PARAMETER);
        // Fall back to default from skin
        if (lensId == null){
            Skin skin = SkinUtils.getSkin(request, getContext());
            LOG.log(Level.DEBUG,"Falling back to default lens");
            lensId = skin.getProperty(getViewId(request), "lens");
        }
        LOG.log(Level.DEBUG,MessageFormat.format("lensId: {0}",lensId) );
        return lensId;
    }

    /**
     * When the handler parameters hold an interpreter under "pathInterpreter", that same object is
     * returned and its base URI and request are reset on every call. Otherwise a new
     * DefaultPathInterpreter is created each time.
     */
    protected PathInterpreter getPathInterpreter(HandlerRequest request) {
        PathInterpreter result = null;
        Map hparams = HandlerUtils.getHandlerParameters(request);
        if (hparams != null)
            result = (PathInterpreter)hparams.get(PATH_INTERPRETER);
        if (result == null)
            result = new DefaultPathInterpreter();
        result.setBaseURI(this.getBaseURI(request));
        result.setRequest(request);
        return result;
    }

    /**
     * Same fallback chain as the lens: request parameter "facet-item", then handler parameter,
     * then the id the path interpreter derives from the request path. It may return null when all
     * three yield nothing.
     */
    protected String getContentItemId(HandlerRequest request) {
        LOG.log(Level.DEBUG, "getContentItemId(...)");
        // Look for parameter in the request
        String id = request.getParameter(CONTENT_ITEM_PARAMETER);
        LOG.log(Level.DEBUG, MessageFormat.format("itemId from request parameter = {0}", id));
        if (id == null) {
            // Next look in the handler parameters
            id = getHandlerParameter(request, CONTENT_ITEM_PARAMETER);
            LOG.log(Level.DEBUG, MessageFormat.format("itemId from handler parameter = {0}", id));
        }
        if (id == null) {
            // Finally fall back to using path interpreter
            PathInterpreter pathInterpreter = getPathInterpreter(request);
            id = pathInterpreter.getContentItemId();
            LOG.log(Level.DEBUG, MessageFormat.format("itemId from PathInterpreter = {0}", id));
        }
        LOG.log(Level.DEBUG, MessageFormat.format("Content Item Id = {0}", id));
        return id;
    }

    protected String getAttributeName() {
        return ITEM_KEY;
    }

    /**
     * A non-empty failure-url request parameter wins, and the redirect carries is-success=false. A
     * null or empty one falls back to the target for the given view id.
     */
    protected Target handleAfterError(String targetKey, HandlerRequest request,
                                      HandlerResponse response, Exception except,
                                      String viewId) {
        String failureUrl = request.getParameter(PARAM_FAILURE_URL);
        if (failureUrl != null && failureUrl.length() > 0)
            return new InternalRedirectTarget(failureUrl, new Object[]{PARAM_IS_SUCCESS, "false"});
        else
            return getTarget(request, viewId);
    }

    /**
     * Three outcomes. A location starting with "/" and no message gives an internal redirect. A
     * location starting with "/" plus a message stores the exception as "moved-exception" and
     * shows the "moved" target. Any other location, such as a full URL, gives an external redirect
     * whether or not there is a message.
     */
    protected Target handleMovedContent(HandlerRequest request,
                                        ContentMovedException cme) {
        String redirectPath = cme.getNewLocation();
        String errorMessage = cme.getMessage();
        Target result;
        if (redirectPath.startsWith("/") && errorMessage == null) {
            result = new InternalRedirectTarget(redirectPath);
        } else if (redirectPath.startsWith("/") && errorMessage != null) {
            request.setAttribute("moved-exception", cme);
            result = getTarget(request, "moved");
        } else {
            result = new ExternalRedirectTarget(redirectPath);
        }
        return result;
    }

    /**
     * The language is read from the "lang" session attribute and defaults to "en".
     */
    protected String getLanguage(HandlerRequest request) {
        String lang = (String)request.getSession().getAttribute(LANG_SESS_ATTR);
        if (lang == null) {
            lang = DEFAULT_LANG;
        }
        return lang;
    }


    /**
     * The "offset" handler parameter names the request parameter to read. For example,
     * offset=start reads ?start=20 and returns "20". Returns null when either is absent, or when
     * the handler has no parameters.
     */
    protected String getOffset(HandlerRequest request) {
        String offsetParam = getHandlerParameter(request, OFFSET_HANDLER_PARAM);
        if (offsetParam == null) {
            return null;
        }
        return request.getParameter(offsetParam);
    }


    /**
     * Works like getOffset for the "limit" handler parameter: its value names the request
     * parameter to read, and null is returned when either one is absent.
     */
    protected String getLimit(HandlerRequest request) {
        String limitParam = getHandlerParameter(request, LIMIT_HANDLER_PARAM);
        if (limitParam == null) {
            return null;
        }
        return request.getParameter(limitParam);
    }

    /**
     * The publisher id comes from a request attribute, not a parameter, so it must be set earlier
     * in the same request; a non-String value throws ClassCastException.
     */
    protected String getPublisherItemId(HandlerRequest request) {
        return (String) request.getAttribute(PUBLISHER_PORTAL_HANDLER_PARAM);
    }

    /**
     * The attribute is passed through untyped, so whatever object was stored ends up unchanged in
     * the context map.
     */
    protected Object getExcludedPublisherIds(HandlerRequest request){
    	Object pubIdMap =  request.getAttribute(EXCLUDED_PUBLISHER_IDS_PARAM);
    	if(pubIdMap==null){
    		LOG.log(Level.DEBUG,MessageFormat.format("All publisher content will be diaplyed as excluded publisher id collection is empty {0}",pubIdMap));
    		return null;
    	}
    	LOG.log(Level.DEBUG,MessageFormat.format("Returning publisher ids to use in facet= {0}",pubIdMap));    	
    	return pubIdMap;
    }

}
