/*
 * Builds an identifier by joining a base URI, an optional path segment and the value of one
 * configured property, inserting a slash between parts only where one is missing. getIdentifier
 * fetches the property value through the adapter and fails if it is absent; constructIdentifier
 * does the joining.
 */
package com.lanbevio.facet.update.identifiers;

import java.util.logging.Logger;

/**
 * An IdentifierAssigner implementation which uses a base prefix (typically the
 * URI of the facet) and the value of a property to generate an identifier.
 * 
 * SimpleIdentifierAssigner isn't currently capable of generating composite
 * identifiers based on a number of properties.
 * 
 */
public class SimpleIdentifierAssigner implements IdentifierAssigner {
    
    private static final String     CLASS     = SimpleIdentifierAssigner.class.getName();
    private static final Logger     LOG       = Logger.getLogger( "com.lanbevio.facet.update.identifiers" );

    private String propertyURI;
    private String path;
    
    public SimpleIdentifierAssigner( String propertyURI ) {
        this(propertyURI,null);
    }

    public SimpleIdentifierAssigner( String propertyURI, String path ) {
        
        // The property URI is required, though path may be null.
        if ( ( propertyURI == null ) || "".equals( propertyURI ) ) {
            throw new IllegalArgumentException( "URI cannot be null" );
        }
        
        LOG.entering( CLASS, "SimpleIdentifierAssigner", new Object[]{ propertyURI, path } );
        
        this.propertyURI = propertyURI;
        this.path        = path;

    }
    
    public String getIdentifier( String baseURI, PropertyAdapter properties ) throws IdentifierException {
        
        LOG.entering( CLASS, "getIdentifier", new Object[]{ baseURI, properties } );
        
        String value = properties.getProperty( propertyURI );
        
        // A missing property is a checked failure rather than an identifier containing null.
        if ( value == null ) throw new IdentifierException( "No value for property: "+propertyURI );
        
        String identifier = constructIdentifier( baseURI, value );
        
        LOG.exiting( CLASS, "getIdentifier", identifier );
        
        return identifier;

    }
    
    protected String constructIdentifier( String baseURI, String value ) {
        
        LOG.entering( CLASS, "constructIdentifier", new Object[]{ baseURI, value } );
        
        // Example: base "facet", path "people" and value "42" give "facet/", then "facet/people/",
        // then "facet/people/42". A base that already ends in a slash is used unchanged. baseURI
        // must not be null.
        String baseId = baseURI + (baseURI.endsWith("/")?"":"/");
        
        if ( path != null ) {

            baseId = baseId + path + (path.endsWith( "/")?"":"/");
            
        }
        
        // The value is appended as is, with no escaping or slash handling.
        return baseId + value;
                
    }

    
    protected String getURI() {
        return propertyURI;
    }
    
    protected String getPath() {
        return path;
    }
    
}
