package com.lanbevio.facet.handler;

import com.lanbevio.facet.content.ContentItem;
import com.lanbevio.facet.delegate.ContentDelegate;
import com.lanbevio.facet.lens.MissingLensException;
import com.lanbevio.facet.lifecycle.ContentGoneException;
import com.lanbevio.facet.lifecycle.ContentMovedException;
import com.lanbevio.facet.lifecycle.ContentNotFoundException;
import com.lanbevio.servlet.HandlerException;
import com.lanbevio.servlet.HandlerRequest;
import com.lanbevio.servlet.HandlerResponse;
import com.lanbevio.servlet.HandlerRuntimeException;
import com.lanbevio.servlet.HandlerUtils;
import com.lanbevio.servlet.Target;
import com.lanbevio.util.ObjectFactoryException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Handler that provides the FACET target type mapping functionality to allow different
 * lenses to be applied based upon the type of the object being rendered.
 */

public class FacetTargetHandler extends FacetHandler {

    private static final Logger LOG = Logger.getLogger(FacetTargetHandler.class);
    private static final String LENSTYPEVAR = "lensType-";
    private static final String DEFAULT_TYPE = "facet-default-type";
    private static final String TYPE = "Serial";
    private static final String RDF_TYPE = "rdf_type";

    /**
     * Perform the processing for this HandlerRequest.
     *
     * @param request the Request to be processed
     * @param response the response to be issued to the request
     * @return the next target.
     * @throws HandlerException on a fatal error.
     * @throws HandlerRuntimeException
     */
    @SuppressWarnings("unchecked")
    @Override
    public Target handle(HandlerRequest request, HandlerResponse response)
            throws HandlerException, HandlerRuntimeException {

        try {
            ContentDelegate delegate = getDelegate(request);
            String lensId = getLensId(request);
            if (lensId == null || "".equals(lensId)) {
                LOG.log(Level.ERROR, "Unable to identify lens");
                return getTarget(request, "error");
            }

            String contentItemId = getContentItemId(request);
            if (contentItemId == null || "".equals(contentItemId)) {
                LOG.log(Level.ERROR, "Unable to identify content item");
                return getTarget(request, "error");
            }

            Map<String, String> ctx = getContext(request);
            // This first fetch uses the request's lens only to read the item's rdf_type values.
            // getContentItem below may fetch it again with the lens mapped to its type.
            ContentItem item = delegate.getContentItem(contentItemId, lensId, ctx);
            LOG.log(Level.DEBUG, MessageFormat.format("Retrieved content item {0}", item.getId()));

            // 1. Assemble map of lensType- parameters
            // 2. Find the rdf:type of the item that has a matching lens
            // 3. Grab content using the lens for that type
            // 4. Go to the view for that type

            Map<String, String> handlerParameters = HandlerUtils.getHandlerParameters(request);
            // A parameter "lensType-Article" with value "L" maps type "Article" to lens "L".
            Map<String, String> typeLensMap = getTypeLensMap(handlerParameters);
            // The target name is the type itself. It is "Serial" when the item has no rdf_type,
            // and "" when no listed type has a mapped lens.
            String typeTarget = getType(item, typeLensMap, getHandlerParameter(request, DEFAULT_TYPE));
            item = getContentItem(delegate, item, contentItemId, ctx, typeLensMap, typeTarget);
            request.setAttribute(this.getAttributeName(), item);
            response.setCharacterEncoding(ENCODING);

            return getTarget(request, typeTarget);

        } catch (ContentGoneException gone) {
            LOG.log(Level.INFO, "Content Gone");
            request.setAttribute(MESSAGE, gone.getMessage());
            return getTarget(request, "gone");
        } catch (ContentMovedException moved) {
            LOG.log(Level.INFO, "Content Moved");
            // Unlike the gone case, no message attribute is set for moved content.
            return handleMovedContent(request, moved);
        } catch (ContentNotFoundException notFound) {
            LOG.log(Level.INFO, "Content Not Found");
            return getTarget(request, "not-found");
        } catch (ObjectFactoryException ofe) {
            LOG.log(Level.ERROR, "Unable to create delegate", ofe);
            return getTarget(request, "error");
        } catch (MissingLensException mle) {
            LOG.log(Level.ERROR, "Unable to create lens", mle);
            return getTarget(request, "error");
        }
    }

    /**
     * Return the view match for the given item and type.
     * @param rdfTypeList List of content items to get the rdftype of.
     * @param typeLensMap Type to lens map.
     * @param defaultTypes List of default types.
     * @return String the type to be used as the handler target when rendering.
     */                 
    protected String getTypeValue(List<ContentItem> rdfTypeList, Map<String,String> typeLensMap, List<String> defaultTypes) {
        
        LOG.log(Level.DEBUG, MessageFormat.format("getTypeValue({0},{1})", rdfTypeList, defaultTypes));
        String defaultType = "";

        // List order matters. The first mapped non-default type is returned at once. Among mapped
        // default types, the last one seen is the fallback.
        for (ContentItem rdfType : rdfTypeList) {

            LOG.log(Level.DEBUG, MessageFormat.format("RDF Type in list: {0}", rdfType.getWebId()));
            //typeValue is the last part of the URL for the WebID
            String rdfTypeWebId = rdfType.getWebId();
            // Only the part after the last "/" is compared: "a/b/Article" gives "Article". A webId
            // with no "/" is used whole.
            rdfTypeWebId = rdfTypeWebId.substring(rdfTypeWebId.lastIndexOf("/")+1,rdfTypeWebId.length());

            //A mapped type that isn't a default type is returned straight away,
            //a mapped default type is only remembered as fallback
            if (!defaultTypes.contains(rdfTypeWebId)) {

                //set and return the type
                if (typeLensMap.containsKey(rdfTypeWebId)) {
                    LOG.log(Level.DEBUG, MessageFormat.format("Returning type: {0}", rdfTypeWebId));
                    return rdfTypeWebId;
                }
            } else if (defaultTypes.contains(rdfTypeWebId)) {
                if (typeLensMap.containsKey(rdfTypeWebId)) {
                    defaultType = rdfTypeWebId;
                }
            }
        }
        LOG.log(Level.DEBUG, MessageFormat.format("Returning default type: {0}", defaultType));
        return defaultType;
    }
    
    
    /**
     * Gets the content item for the type - by grabbing non basic lens matching rdf_type.
     * @param delegate Delegate to retrieve content from.
     * @param item Existing content item.
     * @param contentItemId Id of the content.
     * @param context Context to apply to the call to the delegate.
     * @param typeLensMap Mapping of content types to lens ids.
     * @param type Type of the contentItem.
     * @return ContentItem The requested content item.
     * @throws ContentGoneException
     * @throws ContentMovedException
     * @throws ContentNotFoundException
     * @throws MissingLensException 
     */
    protected ContentItem getContentItem(ContentDelegate delegate, ContentItem item, String contentItemId, 
                                         Map<String, String> context, Map<String, String> typeLensMap, String type) throws 
                                         ContentGoneException, ContentMovedException, ContentNotFoundException, MissingLensException {
    
        String lensId = typeLensMap.get(type);
        // With no lens mapped for the type ("" or an unmapped "Serial"), the item from the first
        // fetch is returned unchanged.
        if (lensId != null ) {
            item = delegate.getContentItem(contentItemId, lensId, context);
        }
       
      return item;
    
    }
    
    /**
     * Gets the type of a content item.
     * @param item Content Item to determine the type of.
     * @param typeLensMap Content type to Lens map.
     * @param defaultTypes Comma separated list of default types.
     * @return A string representing content item type.
     */
    @SuppressWarnings("unchecked")
    protected String getType(ContentItem item, Map<String, String> typeLensMap, String defaultTypes) {
        
        LOG.log(Level.DEBUG, MessageFormat.format("getType({0},{1})", item, typeLensMap));
        List<ContentItem> rdfTypeList = new ArrayList<ContentItem>();
        String type = TYPE;
        if (defaultTypes == null) {
            // An empty list splits to [""], so no real type is treated as a default.
            defaultTypes = "";
        }
       
        Map<String, Object> map = item.getProperties();
        // rdf_type must hold a List of ContentItem or be absent; anything else throws
        // ClassCastException.
        rdfTypeList = (List<ContentItem>) map.get(RDF_TYPE);

        if (rdfTypeList == null) {
            //No types exist, therefore return serial
        } else {
            // The split does not trim entries, so "A, B" gives " B", which never matches "B".
            type = getTypeValue(rdfTypeList, typeLensMap, Arrays.asList(defaultTypes.split(",")));
        }
      
        return type;
    }
    
    /**
     * Gets a map of the type keys from the handler parameters to the actual lens ids of the calculated target types.
     * @param handlerParameters Map of all of the handler parameters.
     * @return Map of all types to their configured lens ids.
     */
    @SuppressWarnings("unchecked")
    protected Map<String, String> getTypeLensMap(Map handlerParameters) {
        
        Map<String, String> typeLensMap = new HashMap<String, String>();
        // Handler parameters must have String keys and values; without any, no type has a lens.
        if (handlerParameters == null)
            return typeLensMap;
        Iterator<Map.Entry<String, String>> iter = handlerParameters.entrySet().iterator();
        
        while(iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String key = entry.getKey();
            if (key.startsWith(LENSTYPEVAR)) {
                // Keys are case-sensitive and must match the webId's last segment exactly.
                typeLensMap.put(key.substring(LENSTYPEVAR.length()), entry.getValue());
            }
        }
    
    return typeLensMap;
    
    }

    @Override
    protected String getViewId(HandlerRequest request) {
        return "content.serial";
    }
}
