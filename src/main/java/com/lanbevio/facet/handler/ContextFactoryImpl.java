/*
 * Builds a lens context map from three sources applied in a fixed order, so later sources
 * overwrite earlier keys. The first is handler parameters prefixed "lensVariable-", the second is
 * variables parsed from the extra path by a path template, and the third is every request
 * parameter. The extra path is instance state and must be set through setExtraPath before
 * getContext, or no path variables are produced.
 */
package com.lanbevio.facet.handler;

import com.lanbevio.servlet.HandlerRequest;
import com.lanbevio.servlet.HandlerUtils;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ContextFactoryImpl implements ContextFactory {

    private static final Logger LOG = Logger.getLogger(ContextFactoryImpl.class);
    private static final String LENSVAR = "lensVariable" + "-";
    private static final String PATH_TEMPLATE = "facetPathTemplate";
    private static final String BASE_CONTENT = "facetBaseContentUri";
	/**
	 * Matches one template segment of the form {name} followed by optional modifier letters; for
	 * example "{doc}ur" gives name "doc" and modifiers "ur".
	 */
	private static final Pattern TEMPLATE_PATTERN = Pattern.compile("^\\{([a-zA-Z]+)\\}([a-zA-Z]*)$");

    /**
     * Null or empty means path template processing is skipped.
     */
    private String extraPath = null;

    
    void setExtraPath(String aPath) {
        extraPath = aPath;
    }

    @Override
    public Map getContext(String baseURI, HandlerRequest request) {
        LOG.log(Level.DEBUG, "getContext(...)");
        Map<String, String> parameters = new HashMap<>();
        Map handlerParameters = HandlerUtils.getHandlerParameters(request);
        // A handler without parameters adds no lens variables and no path variables.
        if (handlerParameters == null)
            handlerParameters = new HashMap();
        addHandlerParameters(request, handlerParameters, parameters);
        addPathParameters(baseURI, request, handlerParameters, parameters);
        // Request parameters go in last, so ?id=7 overrides an id taken from the path or a lens
        // variable.
        addRequestParameters(request, parameters);
        LOG.log(Level.DEBUG, "context = " + parameters);
        return parameters;
    }

    private void addHandlerParameters(HandlerRequest request, Map handlerParameters, Map<String, String> parameters) {
        Iterator iter = handlerParameters.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            String key = String.valueOf(entry.getKey());
            if (key.startsWith(LENSVAR)) {
                // For example, lensVariable-size=10 becomes size=10. A null value is stored as the
                // text "null" because of String.valueOf.
                parameters.put(key.substring(LENSVAR.length()), String.valueOf(entry.getValue()));
            }
        }
    }

    private void addRequestParameters(HandlerRequest request, Map<String, String> parameters) {
        Enumeration e = request.getParameterNames();
        while(e.hasMoreElements()) {
            String param = e.nextElement().toString();
            parameters.put(param, request.getParameter(param));
        }
    }

    /**
     * Template "/{id}u/{doc}r" with extra path "ab/x1" and base "b" gives id=AB and doc=b/doc/x1.
     * Segments equal to the literal template text are skipped, and any other literal mismatch
     * throws. Template segments beyond the end of the extra path are left unset.
     */
    private void addPathParameters(String baseURI, HandlerRequest request, Map handlerParameters, Map<String, String> parameters) {
        // Both values are cast to String, so a non-String entry throws ClassCastException.
        String pathTemplate = (String) handlerParameters.get(PATH_TEMPLATE);
        String contentBaseURI = (String) handlerParameters.get(BASE_CONTENT);
        if( pathTemplate == null || "".equals(pathTemplate) )
            return;  // There is no point processing the remaining path elements
        if( extraPath == null || "".equals(extraPath) )
            return;
        // A configured content base URI replaces the baseURI argument, and only the "r" modifier
        // uses it.
        if (contentBaseURI != null && !"".equals(contentBaseURI))
            baseURI = contentBaseURI;
        // Only the template loses a leading slash; the extra path is split as is, so a leading
        // slash there gives an empty first segment that shifts the alignment.
        if( pathTemplate.startsWith("/") )
            pathTemplate = pathTemplate.substring(1);
        String[] splitTemplate = pathTemplate.split("/");
        String[] splitPath = extraPath.split("/");
        // Pairing stops at the shorter array, so extra path segments beyond the template are
        // ignored. String.split also drops trailing empty segments.
        for( int idx = 0; idx < splitTemplate.length && idx < splitPath.length; idx++ ) {
            // Any segment equal to its template text is skipped, whether it is a literal or a
            // placeholder.
            if( !splitTemplate[idx].equals(splitPath[idx]) ) {
                String value = splitPath[idx];
				Matcher matcher = TEMPLATE_PATTERN.matcher(splitTemplate[idx]);
				if (matcher.matches()) {
                    String name = matcher.group(1);
                    String modifications = matcher.group(2);
                    // Upper-casing happens before the "r" prefix is added, so only the path value
                    // is upper-cased, never the base URI or the name.
                    if (modifications.contains("u"))
                        value = value.toUpperCase();
					if (modifications.contains("r"))
						value = baseURI + (baseURI.endsWith("/") ? "" : "/") + name + "/" + value;
					parameters.put(name, value);
				} else {
					// A literal segment that does not match the path fails the whole request; for
					// example, template "items/{id}" with extra path "news/5" throws.
					throw new RuntimeException("Invalid path template " + pathTemplate);
				}
            }
        }
    }


}
