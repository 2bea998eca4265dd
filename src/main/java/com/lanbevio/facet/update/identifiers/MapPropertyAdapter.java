package com.lanbevio.facet.update.identifiers;

import java.util.Iterator;
import java.util.Map;

/**
 * An implementation of PropertyAdapter which proxies out to a map.
 *
 */
public class MapPropertyAdapter implements PropertyAdapter {

    private Map<String,String> properties;

    public MapPropertyAdapter( Map<String,String> properties ) {
        // The map is held, not copied, so later changes show through. A null map fails on the
        // first lookup.
        this.properties = properties;
    }

    /**
     * Return the property value associated with the property URI
     */
    public String getProperty( String uri ) {
        // Returns null for absent keys.
        return properties.get( uri );
    }

    public Iterator getKeys() {
        return properties.keySet().iterator();
    }

}
