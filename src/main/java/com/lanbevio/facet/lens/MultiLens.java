package com.lanbevio.facet.lens;

import com.hp.hpl.jena.rdf.model.Model;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * A lens which is composed of multiple simple lenses. Each of the simple lenses
 * are applied in order to the source model.
 *
 */
public class MultiLens extends AbstractLens {

    private static final Logger LOG = Logger.getLogger(MultiLens.class);

    private List<Lens> subLenses;

    public MultiLens(String id, List<Lens> subLenses) {
	super(id);
	// A read-only view over the given list, not a copy.
	this.subLenses = Collections.unmodifiableList(subLenses);
    }

    @Override
    public Model applyTo(Model model, Map context, Model results)
	    throws InvalidLensException {
	// Order matters. A CollectionLens clears earlier results for its property, so a later sub-lens
	// with the same property replaces an earlier one's collection.
	for (int i = 0; i < subLenses.size(); i++) {
	    Lens lens = subLenses.get(i);
	    LOG.log(Level.DEBUG, MessageFormat.format("Applying lens {0} as part of MultiView", lens.getId()));
	    lens.applyTo(model, context, results);
	}
	return results;
    }


    /**
     * @return Returns the sublenses.
     */
    public List getSubLenses() {
	return subLenses;
    }
}
