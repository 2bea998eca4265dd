package com.lanbevio.facet.update.identifiers;

import java.util.Random;

/**
 * A stub SequentialIdentifierGenerator which returns random values rather
 * than a true sequence.
 * 
 */
public class StubSequentialIdentifierGenerator implements SequentialIdentifierGenerator {
    
    private Random randomNumberGenerator;
    
    public StubSequentialIdentifierGenerator() {
        
        randomNumberGenerator = new Random();
        
    }

    
    /**
     * @see com.lanbevio.facet.update.identifiers.SequentialIdentifierGenerator#getNextValue(String)
     */
    public String getNextValue( String name ) throws IdentifierException {
        
       // name is ignored. Values are random 64-bit longs, so they can be negative, are unordered
       // and may repeat.
       return Long.toString( randomNumberGenerator.nextLong() );
        
    }

    
}
