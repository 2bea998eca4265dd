package com.lanbevio.facet.lens;

import com.hp.hpl.jena.assembler.exceptions.AssemblerException;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.util.FileManager;
import com.lanbevio.facet.vocabulary.LENS;

import java.io.File;
import java.io.InputStream;
import java.text.MessageFormat;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Assembles  lens implementations for lenses which are simply a collection 
 * of items, using an RSS 1.0 style rdf collection.
 *
 * Configuration properties are:
 * <dl>
 *  <dt>{@link LENS#COLLECTION}</dt>
 *  <dd>The property on the RDF resources identified by a view which points at the 
 *      collection of items into which the lens decends.</dd>
 *  <dt>{@link LENS#SPARQL_QUERY}</dt>
 *  <dd>A SPARQL query which is used to select a set of resources at which the lens is applied.
 *      Any results bound to variables called ?indexItem will be used as the base URIs for 
 *      descending through the declared collection.</dd>
 *  <dt>{@link LENS#QUERY}</dt>
 *  <dd>Alternative external query declaration, given as the path of a file holding the
 *      SPARQL query. Any results bound to variables called ?indexItem will be used as the
 *      base URIs for descending through the declared collection.</dd>
 * </dl>
 *
 */
public class CollectionLensAssembler extends LensAssembler {

    private static final Logger LOG = Logger.getLogger(CollectionLensAssembler.class);
    
    /**
     * Fixed caching choices, each reachable through a no-argument constructor.
     */
    public static class Caching extends CollectionLensAssembler {
        public Caching() {
            super(true);
        }        
    }
    
    public static class NoCaching extends CollectionLensAssembler {
        public NoCaching() {
            super(false);
        }
    }

    public CollectionLensAssembler() {
    }

    public CollectionLensAssembler(boolean caching) {
        super(caching);
    }

    /**
     * @see com.lanbevio.facet.lens.LensAssembler#createLens(com.hp.hpl.jena.rdf.model.Resource, java.lang.String)
     */
    @Override
    public Lens createLens(Resource resource, String lensId) throws AssemblerException {
	// The collection property is required for both lens kinds. A missing value throws before any
	// query is read.
	Resource propertyResource = getRequiredResource(resource, LENS.COLLECTION);
        
        // Either query property selects a MultiItemCollectionLens. If the query text resolves to
        // null or empty, assembly fails instead of falling back to a plain CollectionLens.
        if (resource.hasProperty(LENS.QUERY) || resource.hasProperty(LENS.SPARQL_QUERY)) {
            String sparql = getQuery(resource);
            if (sparql == null || sparql.equals("")) {
                throw new AssemblerException(resource, "MultiItemCollection lens missing query or sparqlQuery property");
            }
            return new MultiItemCollectionLens(resource.getURI(), resource.getModel().createProperty(propertyResource.getURI()), sparql);
        }
        else {
            return new CollectionLens(resource.getURI(), resource.getModel().createProperty(propertyResource.getURI()));
        }
    }
    
    /**
     * @see com.lanbevio.facet.lens.LensAssembler#getType()
     */
    @Override
    protected Resource getType() {
        return LENS.COLLECTION_LENS;
    }
    
    /**
     * Returns null when neither property is present. When both are present, the file named by
     * LENS.QUERY wins because it is read second.
     */
    protected String getQuery(Resource resource) throws AssemblerException {
	String sparql = null;
	if (resource.hasProperty(LENS.SPARQL_QUERY)) {
	    LOG.log(Level.DEBUG, "Reading sparql query from lens config");
	    
	    Literal query = getRequiredLiteral(resource, LENS.SPARQL_QUERY);
	    sparql = query.getLexicalForm();
	} 
	if (resource.hasProperty(LENS.QUERY)) {
	    String queryFile = getRequiredLiteral(resource, LENS.QUERY).getLexicalForm();
	    File file = new File(queryFile);
	    // Absolute paths are read directly. Relative ones go through FileManager's locators, and a
	    // stream that cannot be opened is an assembly error.
	    if (file.isAbsolute()) {
		LOG.log(Level.DEBUG, MessageFormat.format("Reading external sparql query, using absolute path {0}", file));
		sparql = FileManager.get().readWholeFileAsUTF8(queryFile);
	    } else {
		LOG.log(Level.DEBUG, MessageFormat.format("Reading external sparql query, using FileManager for {0}", file));
		InputStream in = FileManager.get().open(queryFile);
		if (in!=null) {
		    sparql = FileManager.get().readWholeFileAsUTF8(in);
		} else {
		    throw new AssemblerException(resource, "Unable to find external sparql query: " + queryFile);
		}
	    }
	}
	return sparql;
    }
}
