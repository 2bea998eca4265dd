// Stand-in for the maker's RDF store (not to be had): flattens an item of a lens's result into a
// ContentItem. Keys are "prefix_localName" by the result's prefixes; URI values become nested
// items, RDF lists become lists, and a key met twice holds a list.
package com.pub2web.rdf.cci.facet;

import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.RDF;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FacetSerializer {
    private static final String NS = "urn:rdf-store:facet:";
    public static final URI SERIALIZER_ID = URI.create(NS + "FacetSerializer");
    public static final URI OPTION_BASE_URI = URI.create(NS + "baseURI");
    public static final URI OPTION_FACET_PROPERTY_MAPPING = URI.create(NS + "facetPropertyMapping");
    public static final URI OPTION_PRESERVE_LOCALIZATION = URI.create(NS + "preserveLocalization");

    private final Model model;
    private final Map<URI, Object> options;
    private final Map<String, ContentItem> items = new HashMap<String, ContentItem>();

    public FacetSerializer(Model model, Map<URI, Object> options) {
        this.model = model;
        this.options = options;
    }

    public ContentItem serialize(URI itemId) {
        return item(model.createResource(itemId.toString()));
    }

    private ContentItem item(Resource resource) {
        ContentItem item = items.get(resource.getURI());
        if (item == null) {
            item = new ContentItem(URI.create(resource.getURI()), webId(resource.getURI()));
            items.put(resource.getURI(), item);
            StmtIterator it = resource.listProperties();
            while (it.hasNext()) {
                Statement s = it.nextStatement();
                put(item.getProperties(), key(s), value(s.getObject()));
            }
        }
        return item;
    }

    @SuppressWarnings("unchecked")
    private static void put(Map<String, Object> properties, String key, Object value) {
        Object old = properties.get(key);
        if (old == null) {
            properties.put(key, value);
        } else if (old instanceof Multiple) {
            ((Multiple) old).add(value);
        } else {
            Multiple values = new Multiple();
            values.add(old);
            values.add(value);
            properties.put(key, values);
        }
    }

    /**
     * The list of several values under one key.
     */
    private static class Multiple extends ArrayList<Object> {
        private static final long serialVersionUID = 1L;
    }

    private String key(Statement s) {
        String uri = s.getPredicate().getURI();
        String key = uri;
        if (Boolean.TRUE.equals(options.get(OPTION_FACET_PROPERTY_MAPPING))) {
            String qname = model.qnameFor(uri);
            key = qname == null ? uri : qname.replace(':', '_');
        }
        String lang = s.getObject().isLiteral() ? ((Literal) s.getObject()).getLanguage() : "";
        if (Boolean.TRUE.equals(options.get(OPTION_PRESERVE_LOCALIZATION)) && !lang.isEmpty()) {
            key = key + "_" + lang;
        }
        return key;
    }

    private Object value(RDFNode node) {
        if (node.isLiteral()) {
            return ((Literal) node).getLexicalForm();
        }
        if (node.canAs(RDFList.class) && !node.equals(RDF.nil)) {
            List<Object> list = new ArrayList<Object>();
            for (RDFNode member : node.as(RDFList.class).asJavaList()) {
                list.add(value(member));
            }
            return list;
        }
        Resource resource = (Resource) node;
        return resource.isAnon() ? resource.getId().toString() : item(resource);
    }

    private String webId(String id) {
        Object base = options.get(OPTION_BASE_URI);
        if (base != null && id.startsWith(base.toString())) {
            String suffix = id.substring(base.toString().length());
            return suffix.startsWith("/") ? suffix : "/" + suffix;
        }
        return id;
    }
}
