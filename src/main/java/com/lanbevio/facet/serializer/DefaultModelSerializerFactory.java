/*
 * Builds DefaultModelSerializer instances that share one set of property mappings, loaded once
 * when the class loads. The RDF mapping file is read into a model, which readMappings turns into a
 * URI-to-key map. Each getSerializer call returns a new serializer with an empty item cache but
 * the same mapping model and map. If the file cannot be loaded, the model is null and serializers
 * are built without mappings.
 */
package com.lanbevio.facet.serializer;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.shared.NotFoundException;
import com.hp.hpl.jena.util.FileManager;
import com.hp.hpl.jena.vocabulary.RDF;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultModelSerializerFactory implements ModelSerializerFactory {
    private static Model defaultPropertyMappings = initializeMappings();
    /**
     * Must be declared after defaultPropertyMappings, because static initialisers run in source
     * order and readMappings needs the loaded model.
     */
    private static Map<String, String> defaultMappings = readMappings(defaultPropertyMappings);

    public ModelSerializer getSerializer() {
        // The mappings are loaded once, so a missing file gives mapping-free serializers for as
        // long as the class stays loaded.
        if(defaultPropertyMappings != null) {
            return new DefaultModelSerializer(defaultPropertyMappings, defaultMappings);
        } else {
            return new DefaultModelSerializer();
        }
    }

    static Model initializeMappings() {
        Model mappings = null;
        try{
            // Loaded from the relative location mapping/propertyMapping.rdf through Jena's
            // FileManager search.
            mappings = FileManager.get().loadModel("mapping/propertyMapping.rdf");
        } catch  (NotFoundException nfe) {
            Logger.getLogger("DefaultModelSerializerFactory").log(Level.WARNING, "No default property mappings supplied");
        } catch (Exception e) {
            Logger.getLogger("DefaultModelSerializerFactory").log(Level.SEVERE, "Unable to load default property mappings", e);
        }
        
        return mappings;
    }
    
    static Map<String, String> readMappings(Model mappings) {
        Map<String,String> map = new HashMap<String, String>();
        // With a null model the result is an empty map, never null.
        if(mappings != null) {
            ResIterator iter = mappings.listSubjectsWithProperty(PROPERTY.name);
            while(iter.hasNext()) {
                Resource r = iter.nextResource();
                // There are two entry forms. A life:Mapping-style node with prop:uri maps that uri
                // value to its prop:name. A resource typed rdf:Property maps its own URI to its
                // prop:name. Other subjects that have prop:name are ignored.
                if(r.hasProperty(RDF.type, PROPERTY.Mapping) && r.hasProperty(PROPERTY.uri)) {
                    // If two entries share a URI, the later put overwrites the earlier one, and
                    // the order depends on the iterator.
                    map.put(getValue(r, PROPERTY.uri), getValue(r,PROPERTY.name));
                } else if (r.hasProperty(RDF.type, RDF.Property)) {
                    map.put(r.getURI(), getValue(r,PROPERTY.name));
                }
            }
        }
        return map;
    }
    
    private static final String getValue(Resource resource, Property prop) {
        return resource.getProperty(prop).getObject().toString();
    }

}
