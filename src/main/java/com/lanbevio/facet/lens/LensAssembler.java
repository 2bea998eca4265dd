package com.lanbevio.facet.lens;

import com.hp.hpl.jena.assembler.Assembler;
import com.hp.hpl.jena.assembler.Mode;
import com.hp.hpl.jena.assembler.assemblers.AssemblerBase;
import com.hp.hpl.jena.rdf.model.Resource;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base implementation for setting up {@link Lens}     .
 * 
 */
public abstract class LensAssembler extends AssemblerBase {

    /**
     * Cache of Lens implementations, keyed by lens id
     */
    private static Map<String,Lens> CACHE = new HashMap<String,Lens>();
    
    /**
     * Log handle
     */
    private Logger logger;
    
    /**
     * Use caching - true|false
     */
    private boolean caching;
    
    /**
     * Caching is off unless a subclass asks for it.
     */
    public LensAssembler() {
	this(false);
    }
    
    public LensAssembler(boolean caching) {
	this.caching = caching;
        logger = Logger.getLogger(getClass().getName());
    }
    
    /**
     * @see com.hp.hpl.jena.assembler.assemblers.AssemblerBase#open(com.hp.hpl.jena.assembler.Assembler, com.hp.hpl.jena.rdf.model.Resource, com.hp.hpl.jena.assembler.Mode)
     */
    public Object open(Assembler sub, Resource resource, Mode mode) {
        // Rejects a resource without this assembler's type before anything is built or cached.
        checkType(resource, getType());
        
	String lensId = resource.getURI();
	if (!caching) {
	    return createLens(resource, lensId);
	} else {
	    return createAndCacheLens(resource, lensId);
	}
    }
    
    /**
     * Check cache first and return implementation if available
     * Otherwise create and add to cache before returning implementation
     * 
     * @param resource
     * @param lensId
     */
    private Lens createAndCacheLens(Resource resource, String lensId) {
	Lens lens = get(lensId);
	if (lens!=null) {
	    if (logger.isLoggable(Level.FINEST))
		logger.log(Level.FINEST, "Returning cached lens {0}", lensId);

	    return lens;
	} else {
	    lens = createLens(resource, lensId);
	    // A null lens is not cached, so a failed build is tried again on the next request.
	    if (lens!=null) {
		put(lensId, lens);
	    }
	    return lens;
	}
    }

    /**
     * Creates the lens described by the resource; implemented by subclasses in order to set up properties on the lens
     * 
     * @param lensId the uri for configuring
     * @param resource the lens resource
     * @return the (base) lens for use
     */
    protected abstract Lens createLens(Resource resource, String lensId);

    protected Logger getLogger() {
	return logger;
    }

    /**
     * Returns the RDF type of lens resources handled by this assembler.
     */
    protected abstract Resource getType();

    /**
     * The cache is static and keyed only by lens id. It is shared by every assembler instance and
     * subclass, so a cached lens is returned to every caching assembler for that id.
     */
    private Lens get(String id) {
	synchronized(CACHE) {
	    return CACHE.get(id);
	}
    }
    
    private void put(String lensId, Lens lens) {
	synchronized(CACHE) {
	    CACHE.put(lensId, lens);
	    if (logger.isLoggable(Level.FINEST))
		logger.log(Level.FINEST, "Cached lens {0}", lensId);
	}
    }
}
