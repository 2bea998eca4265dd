package com.lanbevio.facet.lifecycle;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;

public class LIFECYCLE {
	
	/**
	 * Must be declared first: static fields initialise in textual order, and every field below
	 * uses it.
	 */
	private static Model m_model = ModelFactory.createDefaultModel();
	
	// Namespace
	public static final String NS = "http://metastore.lanbevio.com/facet/lifecycle/";
	public static final String NS_PREFIX = "life";
	
	// Prefix must be registered before the short forms are computed
	static {
		m_model.setNsPrefix(NS_PREFIX, NS);
	}

	/** returns the URI for this schema
	 * @return the URI for this schema
	 */
	static public String getURI() {
        return NS;
	}
	
	public static final Resource NAMESPACE = m_model.createResource( NS );
	
    //Classes
    public static final Resource Deleted = m_model.createResource(NS + "Deleted");    
    public static final Resource Moved = m_model.createResource(NS + "Moved"); 
    
    //Properties
    public static final Property message = m_model.createProperty(NS + "message");    
    public static final Property newLocation = m_model.createProperty(NS + "newLocation");

    
    //Shortenedforms
    public static final String MESSAGE_SHORT_FORM = getShortenedForm(message);
   
    /**
     * Builds a key from a property, e.g. NS + "message" becomes "life:message" and then
     * "life_message". It needs the static block to have registered the prefix, so short-form
     * fields must come after that block.
     */
    private static String getShortenedForm(Property p) {
    	return m_model.shortForm(p.getURI()).replaceFirst(":", "_");
    }
}
