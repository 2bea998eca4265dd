package com.lanbevio.facet.update.identifiers;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;

/**
 * Vocabulary definitions for the identifiers model.
 * 
 */
public class IDENTIFIERS {

    /**
     * Private model used only to mint the constants below.
     */
    private static Model m_model = ModelFactory.createDefaultModel();

    /** <p>The Namespace of this vocabulary as a string.</p>
     *  @see #NS */
    public static String getURI()    {return NS;}

    /** <p>The Namespace of this vocabulary as a string</p>
     */
    public static final String NS = "http://metastore.lanbevio.com/facet/update/";

    /** <p>The Namespace constant for this vocabulary as a resource.</p>
     */
    public static final Resource NAMESPACE = m_model.createResource( NS );

    /**
     * Type an impl-based assigner description must carry, checked by IdentifierAssignerAssembler.
     * SimpleAssigner is the type checked by SimpleIdentifierAssignerAssembler.
     */
    public static final Resource Assigner = m_model.createResource( "http://metastore.lanbevio.com/facet/update/Assigner" );
    
    public static final Resource SimpleAssigner = m_model.createResource( "http://metastore.lanbevio.com/facet/update/SimpleAssigner" );

    /**
     * Links a type resource to its assigner description; DefaultIdentifierAssignerFactory reads
     * it.
     */
    public static final Property assigner = m_model.createProperty( "http://metastore.lanbevio.com/facet/update/assigner" );

    /**
     * Fully qualified class name to instantiate. propertyName and path below configure
     * SimpleAssigner.
     */
    public static final Property impl = m_model.createProperty( "http://metastore.lanbevio.com/facet/update/impl" );
    
    public static final Property propertyName = m_model.createProperty( "http://metastore.lanbevio.com/facet/update/propertyName" );
    
    public static final Property path = m_model.createProperty( "http://metastore.lanbevio.com/facet/update/path" );

    public static final Resource Identified = m_model.createResource( "http://metastore.lanbevio.com/facet/update/Identified" );

}
