package com.lanbevio.facet.update.identifiers;

import java.util.Iterator;

/**
 * An interface which is used to provide the ability to look up a property, 
 * from a propertyable realm such as a DAV attribute, or properties stored 
 * within a JSON file 
 *
 */
public interface PropertyAdapter {

	/**
	 * Return the property value associated with the property URI
	 * @param propertyURI
	 * @return property value
	 */
	abstract String getProperty( String propertyURI );
	
	/**
	 * Iterates over the property URIs available to getProperty. The iterator is raw, so callers
	 * must cast its elements.
	 */
	abstract Iterator getKeys();
	
}
