/*
 * Holds a content item as an id, a web id and a property map, and derives its dates and display
 * label from fixed map keys. The date getters cast the stored values, so those keys must hold Date
 * objects or be absent.
 */
package com.lanbevio.facet.content;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Simple and generic model for content
 *
 */
public class ContentItemImpl implements ContentItem
{
    private static final long serialVersionUID = 1L;

    private Map<String, Object> properties;
    private String id;
    private String webId;

    public ContentItemImpl(String id, String webId)
    {
        // Starts with an empty mutable map, which callers can fill through getProperties.
        this(id, webId, new HashMap<String, Object>());
    }

    public ContentItemImpl(String id, String webId, Map<String, Object> properties)
    {
        this.id = id;
        this.webId = webId;
        // The map is kept as given, not copied, so later changes made by the caller show through.
        this.properties = properties;
    }

    public String getId()
    {
        return this.id;
    }

    public String getWebId()
    {
        return this.webId;
    }

    public Map<String, Object> getProperties()
    {
        return properties;
    }

    public Date getLastModified()
    {
        return getDateProperty("dcterms_modified");
    }

    public Date getCreatedOn()
    {
        return getDateProperty("dcterms_created");
    }

    private Date getDateProperty(String name)
    {
        if (properties.containsKey(name))
        {
            return (Date) properties.get(name);
        }
        return null;
    }

    /**
     * The label comes from rdfs_label, then dc_title, then the id. For example, a map holding only
     * dc_title "Intro" yields "Intro".
     */
    public String getLabel()
    {
        if (properties.containsKey("rdfs_label"))
        {
            return properties.get("rdfs_label").toString();
        }
        else if (properties.containsKey("dc_title"))
        {
            return properties.get("dc_title").toString();
        }
        return getId();
    }


}
