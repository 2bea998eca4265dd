/*
 * Wraps five PropertyUpdaterImpl writes in a transaction on the shared model when it supports one.
 * Each override begins, delegates, then commits on normal return or aborts on a RuntimeException,
 * which is rethrown. The four-argument appendToList is not overridden.
 */
package com.lanbevio.facet.update.data;

import com.hp.hpl.jena.rdf.model.Model;
import com.lanbevio.facet.content.Identifiable;
import com.lanbevio.facet.update.delegate.ContentModificationException;

import java.util.List;

/**
 * {@link PropertyUpdater} implementation that wraps updates in a transaction
 * when the Model implementation supports transactions.
 */
public class TransactionalPropertyUpdater extends PropertyUpdaterImpl {

    public TransactionalPropertyUpdater(Model model) {
        super(model);
    }

    /**
     * The four-argument appendToList calls this override, so its list append gets its own
     * transaction and its back-reference add runs after that transaction ends.
     */
    @Override
    public void appendToList(String identifier, String property,
            String otherResource) throws ContentModificationException {
        // failed is set only for a RuntimeException; any other throwable, including a checked
        // exception, leaves it false, so finally commits.
        boolean failed = false;
        if (model.supportsTransactions()) { 
            model.begin();
        }
        try {
            // When the property holds rdf:nil, the parent removes that link and attaches a new
            // one-element list, and these land together.
            super.appendToList(identifier, property, otherResource);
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

    @Override
    public void updateAssociation(String identifier, String property,
            String otherResource) throws ContentModificationException {
        boolean failed = false;
        if (model.supportsTransactions()) { 
            model.begin();
        }
        try {
            // The parent calls removeAll before addProperty; aborting here covers a failure
            // between those two steps.
            super.updateAssociation(identifier, property, otherResource);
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

    @Override
    public void updateLiteral(String identifier, String property, String value)
            throws ContentModificationException {
        boolean failed = false;
        if (model.supportsTransactions()) { 
            model.begin();
        }
        try {
            super.updateLiteral(identifier, property, value);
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

    @Override
    public void updateList(String identifier, String prop, List<String> resources) throws ContentModificationException {
        boolean failed = false;
        if (model.supportsTransactions()) { 
            model.begin();
        }
        try {
            // The parent removes the old list cells and link, then attaches the new list; an empty
            // resources list attaches rdf:nil.
            super.updateList(identifier, prop, resources);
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
    
    @Override
    public void updateListWithIdentifiable(String identifier, String property, List<Identifiable> resources) throws ContentModificationException {
        boolean failed = false;
        if (model.supportsTransactions()) { 
            model.begin();
        }
        try {
            // Members come from each Identifiable's getId, and a null element throws before any
            // statement changes.
            super.updateListWithIdentifiable(identifier, property, resources);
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
