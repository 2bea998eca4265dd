/*
 * Base class for aspects: it forwards every ContentDelegate call unchanged to the wrapped
 * delegate, so a subclass overrides only the calls it decorates and uses super for the rest. The
 * factory chains these wrappers, each holding the previous one. The wrapped delegate and a
 * java.util.logging logger named after the runtime class are exposed to subclasses.
 */
package com.lanbevio.facet.delegate;

import com.hp.hpl.jena.rdf.model.Model;
import com.lanbevio.facet.content.ContentItem;
import com.lanbevio.facet.content.Identifiable;
import com.lanbevio.facet.lens.MissingLensException;
import com.lanbevio.facet.lifecycle.ContentGoneException;
import com.lanbevio.facet.lifecycle.ContentMovedException;
import com.lanbevio.facet.lifecycle.ContentNotFoundException;

import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class DelegatingContentDelegate implements ContentDelegate {

    private ContentDelegate other;
    private Logger logger;

    public DelegatingContentDelegate(ContentDelegate delegate) {
        // Rejecting null here lets every forwarding method call the wrapped delegate without a
        // check.
        if (delegate == null) {
            throw new IllegalArgumentException("ContentDelegate cannot be null");
        }
        other = delegate;
        // getClass() returns the subclass, so each aspect logs under its own class name rather
        // than this one.
        logger = Logger.getLogger(getClass().getName());
    }

    public ContentItem getContentItem(String identifier,
                                      String view,
                                      Map parameters)
            throws ContentGoneException,
            ContentMovedException,
            ContentNotFoundException,
            MissingLensException {
        return other.getContentItem(identifier, view, parameters);
    }

    public Map<String, ContentItem>
    getContentItems(List<String> identifiers,
                    String view,
                    Map parameters) throws MissingLensException {
        return other.getContentItems(identifiers, view, parameters);
    }

    public Map<Identifiable, ContentItem> getIdentifiedItems(List<Identifiable> identifiables,
                                                             String view,
                                                             Map parameters) throws MissingLensException {
        return other.getIdentifiedItems(identifiables, view, parameters);
    }

    public Model getRDF(String identifier,
                        String view,
                        Map parameters)
            throws ContentGoneException,
            ContentMovedException,
            ContentNotFoundException,
            MissingLensException {
        return other.getRDF(identifier, view, parameters);
    }

    public String getIdentifier(String propertyName, String value)
            throws ContentNotFoundException {
        return other.getIdentifier(propertyName, value);
    }

    public String getWebIdentifier(String propertyName, String value)
            throws ContentNotFoundException {
        return other.getWebIdentifier(propertyName, value);
    }

    /**
     * Lets subclasses reach the inner delegate directly, bypassing their own overrides.
     */
    protected ContentDelegate getWrappedDelegate() {
        return other;
    }

    protected Logger getLogger() {
        return logger;
    }
}
