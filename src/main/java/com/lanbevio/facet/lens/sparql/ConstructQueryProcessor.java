/*
 * Runs a CONSTRUCT query execution, returning a new model when no results model is given,
 * otherwise the one passed in.
 */
package com.lanbevio.facet.lens.sparql;

import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.rdf.model.Model;

/**
 * Internal implementation of QueryProcessor for construct queries.
 *
 */
class ConstructQueryProcessor implements QueryProcessor {
    
    public Model apply(QueryExecution exec, Model results) {

        if (results == null)
            return exec.execConstruct();
        else
            return exec.execConstruct(results);
    }
    
}
