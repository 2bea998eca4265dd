/*
 * Wraps add, update and remove of ModelUpdaterImpl in a transaction on the shared model when the
 * model reports transaction support, and otherwise calls the parent directly. Each method begins a
 * transaction, delegates, then commits if the parent returned normally or aborts if it threw a
 * RuntimeException, which is rethrown unchanged.
 */
package com.lanbevio.facet.update.data;

import com.hp.hpl.jena.rdf.model.Model;

/**
 * {@link ModelUpdater} implementation to check if Model implementation supports
 * transactions and making sure any updates on the graph are done transactionally.
 *
 */
public class TransactionalModelUpdater extends ModelUpdaterImpl {

    public TransactionalModelUpdater(Model model) {
        super(model);
    }
    
    public void add(Model insertModel) {
        // Only the RuntimeException catch sets failed, so finally commits after any other outcome
        // and aborts only after a runtime failure.
        boolean failed = false;
        if (model.supportsTransactions()) { 
            model.begin();
        }
        try {
            super.add(insertModel);
        }
        catch (RuntimeException e) {
            failed = true;
            throw e;
        }
        finally {
            // supportsTransactions is asked again here rather than cached, so begin and commit or
            // abort pair up only while the model gives the same answer both times.
            if (model.supportsTransactions()) {
                if (!failed) {
                    model.commit();
                }
                else {
                    model.abort();
                }
            }
        }
    }
    
    public void update(Model insertModel, Model deleteModel) {
        boolean failed = false;
        if (model.supportsTransactions()) { 
            model.begin();
        }
        try {
            // The parent removes deleteModel, then the blank-node statements hanging off its
            // subjects, then adds insertModel, so all three steps commit or abort as one.
            super.update(insertModel, deleteModel);
        }
        catch (RuntimeException e) {
            failed = true;
            throw e;
        }
        finally {
            if (model.supportsTransactions()) {
                if (!failed) {
                    model.commit();
                }
                else {
                    model.abort();
                }
            }
        } 
    }
    
    public void remove(Model deleteModel) {
        boolean failed = false;
        if (model.supportsTransactions()) { 
            model.begin();
        }
        try {
            super.remove(deleteModel);
        }
        catch (RuntimeException e) {
            failed = true;
            throw e;
        }
        finally {
            if (model.supportsTransactions()) {
                if (!failed) {
                    model.commit();
                }
                else {
                    model.abort();
                }
            }
        }
    }
}
