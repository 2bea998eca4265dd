package com.lanbevio.facet.update.data;

import com.hp.hpl.jena.rdf.model.Model;

/**
 * Provides a simple interface to inserting statements
 * into the RDF graph.
 * 
 */
public class ModelUpdaterImpl extends AbstractRDFDataAccessObject implements ModelUpdater {

    private BlankNodeDeleterDAO bnodeDeleter;


    public ModelUpdaterImpl(Model model) {
        super(model);
        // Initialise this AFTER Super ctor so we know we have non-null model upon construction.
        bnodeDeleter = new BlankNodeDeleterDAO(model);
    }
    
    public void add(Model toInsert) {
        model.add(toInsert);
    }
    
    public void update(Model toInsert, Model toDelete) {
        // Exact statements go first; applyDeletes then clears stored blank-node structures that
        // exact matching misses.
        model.remove(toDelete);
        bnodeDeleter.applyDeletes(toDelete);
        // Inserting last means a statement present in both models ends up in the graph.
        model.add(toInsert);
    }

    public void remove(Model toDelete) {
        model.remove(toDelete);
        bnodeDeleter.applyDeletes(toDelete);
    }
}
