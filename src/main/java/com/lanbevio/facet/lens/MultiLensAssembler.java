/*
 * Assembles a composite lens from a configuration resource of the multi-lens type. Each entry of
 * the RDF list under the sub-lenses property is opened through the parent assembler. The lenses
 * obtained are wrapped into a MultiLens in list order.
 */
package com.lanbevio.facet.lens;

import com.hp.hpl.jena.assembler.Assembler;
import com.hp.hpl.jena.assembler.Mode;
import com.hp.hpl.jena.assembler.assemblers.AssemblerBase;
import com.hp.hpl.jena.assembler.exceptions.PropertyRequiredException;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.lanbevio.facet.vocabulary.LENS;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Assembler for a composite lens which is composed of multiple individual lenses.
 *
 */
public class MultiLensAssembler extends AssemblerBase {

    /**
     * Log handle
     */
    private Logger logger = Logger.getLogger(getClass().getName());

    @SuppressWarnings("unchecked")
    public Object open(Assembler parent, Resource resource, Mode mode) {
	checkType(resource, LENS.MULTI_LENS);

	String id = resource.getURI();
	List<Lens> lenses;

	if (resource.hasProperty(LENS.SUB_LENSES)) {
	    RDFNode subLensNode = resource.getProperty(LENS.SUB_LENSES).getObject();

            // as() throws if the value cannot be viewed as an RDF list, so a non-list value aborts
            // assembly.
            RDFList list = subLensNode.as(RDFList.class);
            Iterator iter = list.iterator();

	    lenses = new ArrayList<Lens>();

	    while (iter.hasNext()) {
		// Each list member must be a resource; a sub-lens that opens to null is left out instead
		// of failing the whole lens.
		Resource subLens = (Resource) iter.next();
		Lens lens = (Lens)parent.open(subLens);
		if (lens != null) {
		    if (logger.isLoggable(Level.FINEST))
			logger.log(Level.FINEST, "Adding lens {0} to multi lens {1}", new Object[] { lens.getId(), id });
		    lenses.add(lens);
		}
	    }

            return new MultiLens(id, lenses);
        } else {
            // A missing sub-lenses property is a configuration error rather than an empty
            // MultiLens.
            throw new PropertyRequiredException(resource, LENS.SUB_LENSES);
        }
    }
}
