package com.lanbevio.facet.lens.sparql;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryParseException;

/**
 * Interface implemented by classes that provide the query of a lens.
 *
 */

public interface CustomQueryGenerator {
 
    /**
     * Returns the query object to be executed for this lens.
     * @return the query object that should be executed for this lens.
     * @throws QueryParseException if the query, as generated, does not
     *      correspond to a valid query.
     */
   public Query getQuery() throws QueryParseException;

    /**
     * Returns the SPARQL query string to be executed for this lens.
     * @return the SPARQL query string to be executed for this lens.
     */
    public String getQueryString ();

}
