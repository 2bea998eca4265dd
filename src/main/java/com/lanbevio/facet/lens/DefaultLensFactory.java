/*
 * Builds lenses on demand from an RDF configuration model. It hands the resource named by the lens
 * id to Jena's general assembler, which dispatches to the assembler for that resource's type. Any
 * assembly failure is logged and results in null rather than an exception.
 */
package com.lanbevio.facet.lens;

import com.hp.hpl.jena.assembler.Assembler;
import com.hp.hpl.jena.assembler.exceptions.AssemblerException;
import com.hp.hpl.jena.assembler.exceptions.CannotConstructException;
import com.hp.hpl.jena.assembler.exceptions.NoImplementationException;
import com.hp.hpl.jena.assembler.exceptions.PropertyRequiredException;
import com.hp.hpl.jena.rdf.model.Model;

import java.text.MessageFormat;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class DefaultLensFactory implements LensFactory {
    
    private static final Logger LOG = Logger.getLogger(DefaultLensFactory.class);
    
    private Model lenses;

    public DefaultLensFactory(Model lenses) {
	this.lenses = lenses;
	// The check runs after the assignment, but the throw still aborts construction, so no factory
	// ever holds a null model.
	if (lenses == null) {
	    throw new IllegalArgumentException("Lens configuration may not be null");
	}
    }

    public Lens getLens(String lensId) {
	return constructLens(lensId);
    }
    
    private Lens constructLens(String lensId) {
	LOG.log(Level.DEBUG, MessageFormat.format("Constructing lens {0}", lensId));
	try {
	    // getResource yields a resource for any id, so an unknown id is rejected by the assembler,
	    // not here.
	    return (Lens) Assembler.general.open(lenses.getResource(lensId));
	} catch (NoImplementationException nie) {
	    LOG.log(Level.ERROR, MessageFormat.format("No implementation for lens {0}", lensId), nie);
	} catch (PropertyRequiredException pre) {
	    LOG.log(Level.ERROR, MessageFormat.format("Lens incorrectly configured {0}", lensId), pre);
	} catch (CannotConstructException e) {
	    LOG.log(Level.ERROR, MessageFormat.format("Cannot construct lens {0}", lensId), e);
	} catch (AssemblerException e) {
	    LOG.log(Level.ERROR, MessageFormat.format("Cannot construct lens {0}", lensId), e);
	}
	return null;
    }
}
