package com.lanbevio.facet.content;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * Content with an identity, label, dates and a free-form property map; implementations must stay
 * serializable.
 */
public interface ContentItem extends Serializable, Identifiable {
    String getLabel();
    Date getCreatedOn();
    Date getLastModified();
    /**
     *  Get the map of properties associated with this content item
     *
     *  @return map of properties
     */
    Map getProperties();
}
