/*
 * Reuses the parent's query lookup but wraps the text in a SparqlLimitLens, so limit and offset
 * can come from the context at apply time. A missing query still raises AssemblerException.
 */
package com.lanbevio.facet.lens.sparql;

import com.hp.hpl.jena.assembler.exceptions.AssemblerException;
import com.hp.hpl.jena.rdf.model.Resource;
import com.lanbevio.facet.lens.Lens;

/*
 * Assembler for the SparqlLimitLens.
 */
public class SparqlLimitLensAssembler extends SparqlLensAssembler {

	public SparqlLimitLensAssembler() {
		super();
	}

        public SparqlLimitLensAssembler(boolean caching) {
            super(caching);
        }

	protected Lens createLens(Resource resource, String id) throws AssemblerException {
		String sparql = getQuery(resource);
		if (sparql != null) {
			return new SparqlLimitLens(id, sparql);
		}

		throw new AssemblerException(resource, "Sparql lens missing query or sparqlQuery property");
	}

}
