/*
 * Lens that selects nothing: applying it returns the results model untouched.
 */
package com.lanbevio.facet.lens;

import com.hp.hpl.jena.rdf.model.Model;

import java.util.Map;

public final class NullLens extends AbstractLens {

    public NullLens(String id) {
	super(id);
    }

    /**
     * {@inheritDoc}
     */
    public Model applyTo(Model model, Map context, Model results)
	    throws InvalidLensException {
	return results;
    }
}
