package com.lanbevio.facet.content;

/**
 * Objects which can be identified with a unique id
 *
 */
public interface Identifiable
{
    /**
     * Get the identity for this object
     *
     *
     * @return the identity
     */
    public String getId();

    /**
     * Get the web identifier for this object
     *
     *
     * @return path to the object
     */
    public String getWebId();
}
