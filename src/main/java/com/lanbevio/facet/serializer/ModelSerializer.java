package com.lanbevio.facet.serializer;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.lanbevio.facet.content.ContentItem;

import java.util.Map;

/**
 * Flattens resources of an RDF model into content items.
 */
public interface ModelSerializer {

    /**
     * Base used to derive each item's web id.
     */
    void setBaseURI(String baseURI);

    /**
     * Transform the specified resource URI within the model into a flat content item.
     * 
     * @param model the model containing the resource
     * @return a flat content item
     */
    ContentItem serialize(Model model, String identifier);
    
    /**
     * Transform the specified resource within the model into a flat content item.
     * 
     * @param model the model containing the resource
     * @return a flat content item
     */
    ContentItem serialize(Model model, Resource resource);

    /**
     * Flattens a node into a plain map rather than a ContentItem.
     */
    Map<String, Object> serializeBlankNode(Model model, Resource resource);
    /**
     * Null when the serializer was built without a mapping model.
     */
    Model getPropertyMappings();

}
