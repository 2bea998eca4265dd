// Stand-in for the maker's RDF store client (not to be had): an item as the store's facet
// serializer answers it.
package com.pub2web.rdf.cci.facet;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

public class ContentItem {
    private final URI id;
    private final String webId;
    private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

    ContentItem(URI id, String webId) {
        this.id = id;
        this.webId = webId;
    }

    public URI getId() {
        return id;
    }

    public String getWebId() {
        return webId;
    }

    /**
     * Values are strings, nested items, or lists of these.
     */
    public Map<String, Object> getProperties() {
        return properties;
    }
}
