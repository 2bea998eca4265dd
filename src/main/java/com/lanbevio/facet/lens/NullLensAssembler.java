/*
 * Builds a NullLens named by the configuration resource's URI; checkType rejects resources that
 * are not of the null-lens type.
 */
package com.lanbevio.facet.lens;

import com.hp.hpl.jena.assembler.Assembler;
import com.hp.hpl.jena.assembler.Mode;
import com.hp.hpl.jena.assembler.assemblers.AssemblerBase;
import com.hp.hpl.jena.rdf.model.Resource;
import com.lanbevio.facet.vocabulary.LENS;

public class NullLensAssembler extends AssemblerBase {

    public Object open(Assembler parent, Resource resource, Mode mode) {
	checkType(resource, LENS.NULL_LENS);

	return new NullLens(resource.getURI());
    }

}
