package com.lanbevio.facet.handler;

import com.lanbevio.servlet.HandlerUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Implementation of PathInterpreter that extracts the content item ID from the
 * end ofthe URL. Allows for any last portion of the URL to be discarded if the
 * facetExtraPathElements parameter is declared in the servlet init parameters.
 * If facetExtraPathElements==0 then the whole of the path info is returned.
 * 
 * @see PathInterpreter
 */
public class DefaultPathInterpreter implements PathInterpreter
{

    private static final Logger LOG = Logger.getLogger(DefaultPathInterpreter.class);
    private static final String EXTRA_PATH = "facetExtraPathElements";
    
    private Map handlerParameters;
    private String baseURI;
    private int extraPathElements;
    private String pathInfo;

    /**
     * The objects attributes relative to the request passed in are initialised.
     *
     * @param request The object's attributes are initialised relative to this.
     */
    @Override
    public void setRequest(HttpServletRequest request)
    {
        handlerParameters = HandlerUtils.getHandlerParameters(request);
        // getExtraPathElements() reads handlerParameters, so this must run after the line above.
        this.extraPathElements = getExtraPathElements();
        this.pathInfo = request.getPathInfo();
        LOG.log(Level.DEBUG,"extraPathElements = " + extraPathElements + ", pathInfo = " + pathInfo);
        // Only one trailing slash is removed. With extraPathElements 0 the path is returned as it
        // stands, so without this, "/a/b/" and "/a/b" would give different ids.
        if (pathInfo != null && pathInfo.endsWith("/"))
        {
            pathInfo = pathInfo.substring(0,pathInfo.length()-1);
        }
        
    }

    /**
     * Sets the base URI for the co-ordinate that needs interpreting.
     *
     * @param uri Base URI to be used to construct full URI of co-ordinate.
     */
    @Override
    public void setBaseURI(String uri)
    {
        this.baseURI = uri;
    }

    /**
     * Retrieves the path portion of the request URL that is the ID of the
     * content
     * item.
     *
     * @return Id of the content item.
     */
    @Override
    public String getContentItemId()
    {
        String localId = getBasePath();
        // Null only when there is no path info and extraPathElements is 0; otherwise the id is the
        // base URI followed by the path.
        return (localId == null) ? null: baseURI+localId;
    }
    
    public String getBasePath()
    {
        
        if (extraPathElements==0) {
            return pathInfo;
        } 
        
        // Path info starts with "/", so the first element is "". Example: "/a/b/c" with 1 extra
        // element splits to ["", "a", "b", "c"], keeps three elements and joins back to "/a/b". A
        // path info is required here, and extraPathElements must not exceed the element count.
        String[] splitPath = pathInfo.split("/");
        return join(getSubArray(splitPath,0,(splitPath.length-extraPathElements)));
    
    }

    /**
     * Get any part of the initial path which wasn't used as part of the content ID from the end of the URL.
     * @return if extraPathElements==0 returns an empty string, 
     * else returns the last portion of the path info specified by extraPathElements.
     */
    @Override
    public String getExtraPath()
    {
        
        if (extraPathElements==0) {
            return "";
        } 
        
        String[] splitPath = pathInfo.split("/");
        // For "/a/b/c" with 1 extra element this takes one element from index 3, giving "c" with
        // no leading slash.
        return join(getSubArray(splitPath,splitPath.length-extraPathElements,extraPathElements));
        
    }

    /**
     * Create a subarray from the array passed in.
     * @param original Created subarray will be based on this.
     * @param start The 0'th element in the new array will be the element numbered 'start' in the old array.
     * @param length The new array will contain this number of elements.
     * @return The new sub array.
     */
    private final String[] getSubArray(String[] original, int start, int length ) {
        String[] subarray = new String[length];
        System.arraycopy(original,start,subarray,0,length);
        return subarray;
    }

    /**
     * Joins the elements of an array of strings with a forward slash.
     * @param parts The array of strings to join.
     * @return The new string with the elements joined by forward slashes.
     */
    private final String join(String[] parts) {

        // A single element is returned as it is; an empty array yields "" from the loop below.
        if (parts.length == 1) {
            return parts[0];
        }

        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < parts.length; i++) {
            if (i != 0) {
                buffer.append("/");
            }
            buffer.append(parts[i]);
        }

        return buffer.toString();
    }

   /**
    * Find out what the extra path elements parameter is defined as in the handler parameters.
    * @return value of extra path elements
    */
    private final int getExtraPathElements() {
       if (handlerParameters == null) {
           return 0;
       } else {
           String param = (String)handlerParameters.get(EXTRA_PATH);
           // A missing or empty value means 0; any other value must parse as an int or parseInt
           // throws NumberFormatException.
           return ((param == null) || "".equals(param)) ? 0 : Integer.parseInt(param);
       }
    }
}
