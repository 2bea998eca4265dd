/*
 * Runs a DESCRIBE query execution; with null results Jena builds a fresh model, otherwise the
 * description is added to the given results model.
 */
package com.lanbevio.facet.lens.sparql;

import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.rdf.model.Model;

/**
 * Internal implementation of QueryProcessor for describe queries.
 *
 */
class DescribeQueryProcessor implements QueryProcessor {
    public Model apply(QueryExecution exec, Model results) {
        if (results==null) {
            return exec.execDescribe();
        }
        else {
            return exec.execDescribe(results);
        }
    }
}
