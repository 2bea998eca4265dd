/*
 * Fetches content items from an RDF store through a JCA CCI connection. Each request runs a lens
 * interaction whose input record binds the item URI and caller parameters, and the output record
 * maps item URIs to connector items. These are copied into ContentItemImpl objects, converting
 * nested items recursively and reusing one converted object per URI through resolvedItems. The
 * connection factory must be set before any fetch; the base URI is optional. Only getContentItem
 * and getContentItems use the store.
 */
package com.lanbevio.facet.delegate;

import com.hp.hpl.jena.rdf.model.Model;
import com.lanbevio.facet.content.ContentItem;
import com.lanbevio.facet.content.ContentItemImpl;
import com.lanbevio.facet.content.Identifiable;
import com.lanbevio.facet.lens.MissingLensException;
import com.lanbevio.facet.lifecycle.ContentGoneException;
import com.lanbevio.facet.lifecycle.ContentMovedException;
import com.lanbevio.facet.lifecycle.ContentNotFoundException;
import com.pub2web.rdf.cci.JcaResourceHelper;
import com.pub2web.rdf.cci.RdfStoreConnectionFactory;
import com.pub2web.rdf.cci.RdfStoreLensInteractionSpec;
import com.pub2web.rdf.cci.facet.FacetSerializer;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.Interaction;
import javax.resource.cci.MappedRecord;
import javax.resource.cci.RecordFactory;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class RdfConnectorContentDelegate
        implements ContentDelegate
{
    private static final Logger LOG = Logger.getLogger(RdfConnectorContentDelegate.class);

    private RdfStoreConnectionFactory cf = null;
    private URI baseURI = null;
    /**
     * Holds converted nested items for the item currently being built and is cleared before each
     * item, so identity is shared within one item graph but not across items. As an instance field
     * it is shared by all calls on this instance.
     */
    private Map<URI,ContentItem> resolvedItems = new HashMap<URI,ContentItem>();

    public void setConnectionFactory(RdfStoreConnectionFactory f) {
        LOG.log(Level.DEBUG, String.format("setConnectionFactory(%s)", f));
        this.cf = f;
    }

    public void setBaseURI(URI u) {
        LOG.log(Level.DEBUG, String.format("setBaseURI(%s)", u));
        this.baseURI = u;
    }

    public ContentItem getContentItem(String identifier,
                                      String lensIdentifier,
                                      Map parameters)
            throws ContentGoneException,
            ContentMovedException,
            ContentNotFoundException,
            MissingLensException {
        LOG.log(Level.DEBUG, String.format("getContentItem(%s,%s,%s)", identifier, lensIdentifier, parameters));

        com.lanbevio.facet.content.ContentItem facetItem = null;
        Connection conn = null;
        Interaction ix = null;

        try {
            // Clearing first stops items converted during an earlier call from being reused here.
            resolvedItems.clear();

            URI itemId = URI.create(identifier);
            URI lensId = URI.create(lensIdentifier);
            RecordFactory rf = cf.getRecordFactory();
            conn = cf.getConnection();
            ix = conn.createInteraction();
            RdfStoreLensInteractionSpec ixspec = createInteractionSpec(lensId);
            MappedRecord in = rf.createMappedRecord(lensId.toString());
            createBindings(in, itemId, parameters);

            MappedRecord out = (MappedRecord) ix.execute(ixspec, in);
            // The output record is keyed by the item URI; a missing entry means the lens produced
            // nothing for this item.
            com.pub2web.rdf.cci.facet.ContentItem item = (com.pub2web.rdf.cci.facet.ContentItem) out.get(itemId);
            if (item == null)
                throw new ContentNotFoundException(identifier);

            facetItem = new ContentItemImpl(item.getId().toString(), item.getWebId());
            facetItem = populateFacetContentItem(facetItem, item);
        }
        catch (ResourceException e) {
            // Store failures are logged and reported to the caller as not found, so the caller
            // sees the same exception as for a missing item.
            LOG.log(Level.ERROR, "unable to obtain content view", e);
            throw new ContentNotFoundException(identifier);
        }
        finally {
            // Closes the interaction and connection whether or not the fetch succeeded; either may
            // still be null if opening failed.
            JcaResourceHelper.close(null, ix, conn);
        }
        return facetItem;
    }

    public Map<Identifiable, ContentItem> getIdentifiedItems(List<Identifiable> objectIds, String view, Map parameters)
            throws MissingLensException {
        throw new UnsupportedOperationException("not implemented");
    }

    /**
     * Passes the base URI only when one was set, and asks the serializer for Facet property
     * mapping without preserved localisation.
     */
    private RdfStoreLensInteractionSpec createInteractionSpec(URI lensId) {
        RdfStoreLensInteractionSpec ixspec = new RdfStoreLensInteractionSpec();
        ixspec.setLensId(lensId);
        ixspec.setSerializerId(FacetSerializer.SERIALIZER_ID);
        Map<URI,Object> options = new HashMap<URI,Object>();
        if (baseURI != null)
            options.put(FacetSerializer.OPTION_BASE_URI, baseURI);
        options.put(FacetSerializer.OPTION_FACET_PROPERTY_MAPPING, Boolean.TRUE);
        options.put(FacetSerializer.OPTION_PRESERVE_LOCALIZATION, Boolean.FALSE);
        ixspec.setSerializerOptions(options);
        return ixspec;
    }

    private void createBindings(MappedRecord in, URI itemId, Map parameters) {
        for (Object o : parameters.entrySet()) {
            Map.Entry en = (Map.Entry) o;
            String key = en.getKey().toString();
            Object value = en.getValue();

            String sval = value.toString();
            if (sval.startsWith("http://") || key.endsWith("-uri"))
                value = URI.create(sval);

            in.put(key, value);
        }
        in.put("item", itemId);
    }

    /**
     * Puts each connector property into facetItem's property map. List values become new lists
     * with each element converted; other values are converted singly, so nested connector items
     * become Facet items.
     */
    private ContentItem populateFacetContentItem(ContentItem facetItem, com.pub2web.rdf.cci.facet.ContentItem rdfConnectorItem) {
        // assume the facetItem is passed in without any properties.
        Map props = facetItem.getProperties();
        for (Map.Entry<String, Object> en : rdfConnectorItem.getProperties().entrySet()) {
            Object value = en.getValue();
            if (value instanceof List) {
                List<Object> lst = new ArrayList<Object>();
                for (Object el : (List) value) {
                    el = convertIfConnectorItem(el);
                    lst.add(el);
                }
                value = lst;
            }
            else {
                value = convertIfConnectorItem(value);
            }
            props.put(en.getKey(), value);
        }
        return facetItem;
    }

    /**
     * Converts a connector item to a Facet item and returns any other object unchanged.
     */
    private Object convertIfConnectorItem(Object o) {
        if (o instanceof com.pub2web.rdf.cci.facet.ContentItem) {
            com.pub2web.rdf.cci.facet.ContentItem i = (com.pub2web.rdf.cci.facet.ContentItem) o;
            URI id = i.getId();
            ContentItem f = resolvedItems.get(id);
            if (f == null) {
                f = new ContentItemImpl(id.toString(), i.getWebId());
                // The new item is cached before its properties are filled, so a cycle back to this
                // URI finds the cached item instead of recursing without end.
                resolvedItems.put(id, f);
                populateFacetContentItem(f, i);
            }
            o = f;
        }
        return o;
    }

    public Map<String, ContentItem> getContentItems(List<String> identifiers, String lensIdentifier, Map parameters)
            throws MissingLensException {
        LOG.log(Level.DEBUG, String.format("getContentItems(%s,%s,%s)", identifiers, lensIdentifier, parameters));

        // LinkedHashMap keeps results in the order of the requested identifiers.
        Map<String,ContentItem> facetItems = new LinkedHashMap<String,ContentItem>();
        Connection conn = null;
        Interaction ix = null;

        try {
            URI lensId = URI.create(lensIdentifier);
            RecordFactory rf = cf.getRecordFactory();
            conn = cf.getConnection();
            ix = conn.createInteraction();
            RdfStoreLensInteractionSpec ixspec = createInteractionSpec(lensId);

            // One connection and one interaction spec serve the whole batch; only the input record
            // is rebuilt for each identifier.
            for (String identifier : identifiers) {
                resolvedItems.clear();
                URI itemId = URI.create(identifier);

                MappedRecord in = rf.createMappedRecord(lensId.toString());
                createBindings(in, itemId, parameters);

                MappedRecord out = (MappedRecord) ix.execute(ixspec, in);
                com.pub2web.rdf.cci.facet.ContentItem item = (com.pub2web.rdf.cci.facet.ContentItem) out.get(itemId);
                // Identifiers with no result are left out of the map rather than failing the
                // batch.
                if (item != null) {
                    ContentItem facetItem = new ContentItemImpl(item.getId().toString(), item.getWebId());
                    facetItem = populateFacetContentItem(facetItem, item);
                    facetItems.put(identifier, facetItem);
                }
            }
        }
        catch (ResourceException e) {
            LOG.log(Level.ERROR, "unable to obtain content view", e);
            // Any store failure discards the items already fetched, so the caller gets an empty
            // map rather than a partial one.
            facetItems.clear();
        }
        finally {
            JcaResourceHelper.close(null, ix, conn);
        }
        return facetItems;
    }

    public Model getRDF(String identifier, String view, Map parameters)
            throws ContentGoneException,
            ContentMovedException,
            ContentNotFoundException,
            MissingLensException {
        throw new UnsupportedOperationException("not implemented");
    }

    public String getIdentifier(String propertyName, String value)
            throws ContentNotFoundException {
        throw new UnsupportedOperationException("not implemented");
    }

    public String getWebIdentifier(String propertyName, String value)
            throws ContentNotFoundException {
        throw new UnsupportedOperationException("not implemented");
    }
}
