/*
 * Declares the RDF vocabulary for data model configuration as constants in one namespace. They are
 * created from a private model that exists only to mint them.
 */
package com.lanbevio.facet.data;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;

/**
 * Vocabulary definitions
 */
public class DATA {
    /**
     * Declared first so that it is initialised before the constants below, which are built from
     * it.
     */
    private static Model m_model=ModelFactory.createDefaultModel();

    public static final String NS = "http://metastore.lanbevio.com/facet/data/";

    public static String getURI() { return NS; }

    public static final Resource NAMESPACE = m_model.createResource( NS );
 
    public static final Resource EnterpriseRDBModel = m_model.createResource( NS+"EnterpriseRDBModel" );
    public static final Property dataSourceName = m_model.createProperty( NS+"dataSourceName");
    public static final Property dbType = m_model.createProperty( NS+"dbType");
    /**
     * A plain string, not a Resource; it is the URI looked up for the default model.
     */
    public static final String DEFAULT_MODEL_ID = "http://metastore.lanbevio.com/facet/model/default";

}
