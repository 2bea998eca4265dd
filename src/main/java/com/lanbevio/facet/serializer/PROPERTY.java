/*
 * Vocabulary used to describe property mappings in the RDF mapping file read by
 * DefaultModelSerializerFactory. Mapping, uri and name are the terms readMappings looks for. The
 * remaining resources are declared in the same namespace.
 */
package com.lanbevio.facet.serializer;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;

public class PROPERTY {
        // Namespace
        public static final String NS = "http://metastore.lanbevio.com/facet/property/";
        /**
         * Must stay above the fields that call it, because static fields are initialised in source
         * order and it would still be null otherwise.
         */
        private static Model m_model = ModelFactory.createDefaultModel();
    
        /**
         * returns the URI for this schema
         * 
         * @return the URI for this schema
         */
        static public String getURI() {
            return NS;
        }
    
        public static final Resource NAMESPACE = m_model.createResource(NS);
        
        //Classes
        public static final Resource Mapping = m_model.createResource(NS + "Mapping");
        
        //Datatype Properties
        public static final Property uri = m_model.createProperty(NS + "uri");
        /**
         * Holds the output key name. readMappings selects candidate subjects by this property.
         */
        public static final Property name = m_model.createProperty(NS + "name");     
        /**
         * The resources List, Splittable and Strippable are built in this namespace in the same
         * way as Mapping.
         */
        public static final Resource List = m_model.createResource(NS+ "List");
        public static final Resource Splittable = m_model.createResource(NS +"Splittable");
        public static final Resource Strippable = m_model.createResource(NS +"Strippable");
}
