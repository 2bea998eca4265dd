package com.lanbevio.facet.lens.sparql;

import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.rdf.model.Model;

/**
 * Internal implementation of query processing for SPARQL queries used
 * by SparqlLens.
 *
 */
interface QueryProcessor {
    /**
     * Runs the execution and returns the result model. A null results model means a new one is
     * created; otherwise the output is added to the given model.
     */
    Model apply(QueryExecution exec, Model results);
}
