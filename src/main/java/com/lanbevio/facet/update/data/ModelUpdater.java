package com.lanbevio.facet.update.data;

import com.hp.hpl.jena.rdf.model.Model;
import com.lanbevio.util.database.DataAccessObject;

/**
 * In ModelUpdaterImpl, remove and update also delete stored blank-node statements under each URI
 * subject and predicate in toDelete, so more can disappear than toDelete lists.
 */
public interface ModelUpdater extends DataAccessObject{

    // Data Operations - when the supplied models are composed of Blank Nodes, then
    //  the behaviour of updates and deletes can be unexpected. External callers should
    //  expect blank node statements attached to the Subjects of statements supplied by toDelete
    //  to be removed as well.

    /**
     * Insert statements found within toInsert into the model.
     * @param toInsert
     */
    void add(Model toInsert);

    /**
     * Remove statements found within toDelete from the model.
     * @param toDelete
     */
    void remove(Model toDelete);
    
    /**
     * Replace the statements found within toDelete with the statements found within toInsert..
     * @param toInsert
     * @param toDelete
     */
    void update(Model toInsert, Model toDelete);

    /**
     * @return The RDF graph used by this Updater object.
     */
    Model getModel();
}
