package com.lanbevio.facet.update.identifiers;

import java.util.logging.Logger;

/**
 * An IdentifierAssigner implementation which uses the type URI of the object
 * being assigned an identifier, followed by a value from a sequence for that
 * type, to generate an ID for use in the NTriple store.
 *
 * (A slash is only inserted after the type URI where it doesn't already end
 * in one.)
 *
 */
public class MetaStoreIdentifierAssigner implements IdentifierAssigner {

    private static final String CLASS = MetaStoreIdentifierAssigner.class.getName();
    
    private Logger log = Logger.getLogger( "com.lanbevio.facet.update.identifiers" );
    
    
    

    /**
     * Returns an identifier made of the "@type" property value and the next
     * sequence value for that type.
     */
    public String getIdentifier(String baseURI, PropertyAdapter properties) throws IdentifierException {

	    log.entering( CLASS, "getIdentifier", new Object[] { baseURI, properties } );
	    
        SequentialIdentifierGenerator sequence = getSequentialIdGenerator();
        
        // The identifier comes only from "@type"; baseURI is just logged. A missing "@type" makes
        // constructIdentifier throw NullPointerException.
        String typeURI = properties.getProperty( "@type" );
        
	    log.finest("type = " + typeURI);
        
        String identifier = constructIdentifier( typeURI, sequence.getNextValue( typeURI ) );
           
	    log.finest("Identifier = " + identifier);
            
        return identifier;
        
    }
    
    private String constructIdentifier( String typeURI, String sequenceValue ) {

        log.entering( CLASS, "constructIdentifier", new Object[] { typeURI, sequenceValue } );

        // Example: type "ex:Article" and value "42" give "ex:Article/42". "ex:Article/" gives the
        // same, since the slash is not doubled.
        String baseId = typeURI + (typeURI.endsWith("/")?"":"/") ;
       
        return baseId+sequenceValue;
        
    }
    
    private SequentialIdentifierGenerator getSequentialIdGenerator() {
        // A new generator is created per call; the stub yields random longs, not a sequence.
        return new StubSequentialIdentifierGenerator();
    }
        

}
