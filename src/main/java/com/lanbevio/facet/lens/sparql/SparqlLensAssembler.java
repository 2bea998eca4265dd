/*
 * Builds a SparqlLens from an RDF lens configuration resource, taking the query text from the
 * first of three sources present: an inline query literal, a query file path, or the class name of
 * a CustomQueryGenerator whose query is rendered to a string. createLens calls getQuery and throws
 * AssemblerException when no source yields text. The Caching and NoCaching subclasses only fix the
 * caching flag passed to the base assembler.
 */
package com.lanbevio.facet.lens.sparql;

import com.hp.hpl.jena.assembler.exceptions.AssemblerException;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.util.FileManager;
import com.lanbevio.facet.lens.Lens;
import com.lanbevio.facet.lens.LensAssembler;
import com.lanbevio.facet.vocabulary.LENS;

import java.io.File;
import java.io.InputStream;
import java.text.MessageFormat;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/*
 * Assembler for the SparqlLens.
 */
public class SparqlLensAssembler extends LensAssembler {

    private static final Logger LOG = Logger.getLogger(SparqlLensAssembler.class);

    public SparqlLensAssembler() {
        super();
    }

    public SparqlLensAssembler(boolean caching) {
        super(caching);
    }

    /**
     * The two-argument SparqlLens constructor is used, so lenses built here always apply their
     * query to the default model.
     */
    protected Lens createLens(Resource resource, String id) throws AssemblerException {
        String sparql = getQuery(resource);
        if (sparql != null) {
            return new SparqlLens(id, sparql);
        }

        throw new AssemblerException(resource, "Sparql lens missing query or sparqlQuery property");
    }

    protected String getQuery(Resource resource) throws AssemblerException {
        String sparql = null;

        // An inline query wins over a file, and a file wins over a generator class, even when
        // several of these properties are set. With none of them present, the method returns null.
        if (resource.hasProperty(LENS.SPARQL_QUERY)) {
            LOG.debug("Reading sparql query from lens config");

            Literal query = getRequiredLiteral(resource, LENS.SPARQL_QUERY);
            sparql = query.getLexicalForm();
        } else if (resource.hasProperty(LENS.QUERY)) {
            String queryFile = getRequiredLiteral(resource, LENS.QUERY).getLexicalForm();
            File file = new File(queryFile);
            // Absolute paths are read directly, while relative ones go through FileManager's
            // locators. A null stream from open becomes an AssemblerException instead of a failed
            // read.
            if (file.isAbsolute()) {
                LOG.log(Level.DEBUG, MessageFormat.format("Reading external sparql query, using absolute path {0}", file));
                sparql = FileManager.get().readWholeFileAsUTF8(queryFile);
            } else {
                LOG.log(Level.DEBUG, MessageFormat.format("Reading external sparql query, using FileManager for {0}", file));
                InputStream in = FileManager.get().open(queryFile);
                if (in == null) {
                    throw new AssemblerException(resource, "Unable to find external sparql query: " + queryFile);
                }

                sparql = FileManager.get().readWholeFileAsUTF8(in);
            }
        }

        else if (resource.hasProperty(LENS.IMPL)) {
            LOG.debug("Reading impl classname from lens config");

            Literal classNameLiteral = getRequiredLiteral(resource, LENS.IMPL);
            String className = classNameLiteral.getLexicalForm();
            // A generator returns early, skipping the final return. Its class needs an accessible
            // no-argument constructor for newInstance, and an object of another type fails at the
            // cast with ClassCastException rather than AssemblerException.
            if (className != null) {
                try {
                    CustomQueryGenerator queryGenerator = (CustomQueryGenerator) Class.forName(className).newInstance();
                    LOG.debug("Using CustomQueryGenerator: " + className);
                    return queryGenerator.getQuery().toString();
                } catch (InstantiationException e) {
                    LOG.error("Error instantiating CustomQueryGenerator class " + className);
                    e.printStackTrace();

                    throw new AssemblerException(resource, "Error instantiating CustomQueryGenerator class " + className);
                } catch (IllegalAccessException e) {
                    LOG.error("Error instantiating CustomQueryGenerator class " + className);
                    e.printStackTrace();

                    throw new AssemblerException(resource, "Error instantiating CustomQueryGenerator class " + className);
                } catch (ClassNotFoundException e) {
                    LOG.error("Could not find CustomQueryGenerator class " + className);
                    e.printStackTrace();

                    throw new AssemblerException(resource, "Could not find CustomQueryGenerator class " + className);
                }
            }
        }

        return sparql;
    }

    protected Resource getType() {
        return LENS.SPARQL_LENS;
    }

    /**
     * These fixed-flag subclasses let configuration name an assembler class with caching on or off
     * that needs no constructor argument.
     */
    public static class Caching extends SparqlLensAssembler {
        public Caching() {
            super(true);
        }
    }

    public static class NoCaching extends SparqlLensAssembler {
        public NoCaching() {
            super(false);
        }
    }

}
