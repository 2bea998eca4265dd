package com.lanbevio.facet.update.identifiers;

/**
 * An interface for components which are capable of producing a sequential 
 * value. 
 * 
 * An example use of this is in the generation of sequential identifier IDs.
 */
public interface SequentialIdentifierGenerator {

	/**
	 * Returns the next value of the sequence.
	 * @param name The name of the sequence
	 * @return The new value
	 */
	String getNextValue( String name ) throws IdentifierException ;
	
}
