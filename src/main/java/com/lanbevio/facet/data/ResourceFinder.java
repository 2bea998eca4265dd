package com.lanbevio.facet.data;

/**
 * This interface allows looking up resources in a data model by the value of
 * a given property.
 */
public interface ResourceFinder {

    /**
     * Returns the URI of a resource whose property has the given value, or null when none matches.
     */
    String find(String property, String value);
}
