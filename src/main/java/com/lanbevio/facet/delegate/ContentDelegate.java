/*
 * Declares the operations callers use to fetch content: single items, batches keyed by string
 * identifier or by Identifiable, the RDF model behind an item, and lookups from a property value
 * to an identifier. Each fetch takes a view name and a parameter map. Single-item calls report
 * lifecycle outcomes (gone, moved, not found) as checked exceptions.
 */
package com.lanbevio.facet.delegate;

import com.hp.hpl.jena.rdf.model.Model;
import com.lanbevio.facet.content.ContentItem;
import com.lanbevio.facet.content.Identifiable;
import com.lanbevio.facet.lens.MissingLensException;
import com.lanbevio.facet.lifecycle.ContentGoneException;
import com.lanbevio.facet.lifecycle.ContentMovedException;
import com.lanbevio.facet.lifecycle.ContentNotFoundException;
import com.lanbevio.util.ejb.Delegate;

import java.util.List;
import java.util.Map;

/**
 * The Facet view of content.
 */
public interface ContentDelegate
        extends Delegate
{
    public ContentItem getContentItem(String identifier, String view, Map parameters)
            throws ContentGoneException,
            ContentMovedException,
            ContentNotFoundException,
            MissingLensException;

    public Map<Identifiable,ContentItem>
    getIdentifiedItems(List<Identifiable> objectIds,
                       String view,
                       Map parameters) throws MissingLensException;

    /**
     * Batch calls declare only MissingLensException, so each implementation decides what happens
     * to an item it cannot return; RdfConnectorContentDelegate leaves such items out of the map.
     */
    public Map<String,ContentItem>
    getContentItems(List<String> objectIds, String view, Map parameters) throws MissingLensException;

    public Model getRDF(String identifier, String view, Map parameters)
            throws ContentGoneException,
            ContentMovedException,
            ContentNotFoundException,
            MissingLensException;

    /**
     * Finds the content identifier of the item whose property has the given value, or its web
     * identifier below.
     */
    public String getIdentifier(String propertyName, String value)
            throws ContentNotFoundException;

    public String getWebIdentifier(String propertyName, String value)
            throws ContentNotFoundException;
}
