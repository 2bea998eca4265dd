package com.lanbevio.facet.lens.sparql;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryParseException;
import com.hp.hpl.jena.rdf.model.Model;
import com.lanbevio.facet.lens.InvalidLensException;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/*
 * Lens that applies a SPARQL query to a Model, with LIMIT and OFFSET
 * taken from the context.
 *
 * Only CONSTRUCT and DESCRIBE queries are supported at the
 * moment.
 */
public class SparqlLimitLens extends SparqlLens {
	public static final String LIMIT_QUERY = "LIMIT ";
	public static final String OFFSET_QUERY = "OFFSET ";
	public static final String LIMIT_CONTEXT_NAME = "limit";
	public static final String OFFSET_CONTEXT_NAME = "offset";

	private static final Logger LOG = Logger.getLogger(SparqlLimitLens.class);
	/**
	 * A context value of -1 is indistinguishable from an absent one and adds no clause.
	 */
	private static final int UNSET = -1;
        /**
         * Holds the raw query, separate from the parent's copy. getQuery is overridden, so every
         * parent method that reads the query sees the LIMIT/OFFSET version.
         */
        private String query;
        /**
         * limit and offset are instance state set on each applyTo call, so concurrent calls on one
         * lens share them.
         */
        private int limit = UNSET;
        private int offset = UNSET;

	public SparqlLimitLens(String id, String query) {
		this(id, query, true);
	}

	public SparqlLimitLens(String id, String query, boolean applyQueryToDefaultModel) {
		super(id, query, applyQueryToDefaultModel);
                this.query = query;
	}

	/*
	 * Applies the configured SPARQL query to the given model and context.
	 *
	 * If applyQueryToDefaultModel is true the query is applied to the default model,
	 * otherwise it is applied to the model of results accumulated so far.
	 *
	 * The context is used to bind RDFNodes in the query to their corresponding
	 * values.
	 */
	public Model applyTo(Model model, Map context, Model results) throws InvalidLensException {
		LOG.log(Level.DEBUG, "Applying SPARQL query to Model");
		try {
                        // These must be set before any parse or execution, because getQuery reads
                        // them.
                        limit = getLimit(context);
                        offset = getOffset(context);

			Query query = parseQuery();

			if (context != null && context.containsKey(PUBLISHER_URI_CONTEXT_KEY)) {
				query = parseQueryWithPPId();
			} else if (context != null && context.containsKey(PUBLISHER_EXCLUDE_URI_CONTEXT_KEY)) {
				Map<String, List<String>> excludedPublishers = (Map<String, List<String>>) context.get(PUBLISHER_EXCLUDE_URI_CONTEXT_KEY);
				query = parseQueryWithPPExcludeIds(excludedPublishers);
			}

			validateQuery(query);

			Model queryModel = chooseQueryModel(model, results);
			QueryExecution exec = getQueryExecution(context, queryModel);

			return doQuery(results, query, exec, context);
		}
		catch (QueryParseException qpe) {
			LOG.log(Level.ERROR, MessageFormat.format("Error executing SPARQL query {0}", getQuery()), qpe);
			throw new InvalidLensException("Error parsing SPARQL query", qpe);
		}
	}

	public String getQuery() {
            return limitQuery();
	}

        String limitQuery() {
            String limitedQuery = query;

            // For example, "... LIMIT 5" with context limit "10" becomes "... " + " LIMIT 10".
            // When limit is unset, any LIMIT already in the query is kept.
            if (limit != UNSET) {
                limitedQuery = removeLimit(limitedQuery);
                limitedQuery = limitedQuery + " " + LIMIT_QUERY + limit;
            }

            if (offset != UNSET) {
                limitedQuery = removeOffset(limitedQuery);
                limitedQuery = limitedQuery + " " + OFFSET_QUERY + offset;
            }

            return limitedQuery;
        }

        private int getLimit(Map context) throws InvalidLensException {
            if (context == null) {
                return UNSET;
            }

            // A non-String value here throws ClassCastException, which is not wrapped.
            String limitStr = (String) context.get(LIMIT_CONTEXT_NAME);
            try {
                return (limitStr != null) ? Integer.parseInt(limitStr) : UNSET;
            } catch (NumberFormatException ex) {
                throw new InvalidLensException("Invalid LIMIT in query");
            }
        }

        private int getOffset(Map context) throws InvalidLensException {
            if (context == null) {
                return UNSET;
            }

            String offsetStr = (String) context.get(OFFSET_CONTEXT_NAME);
            try {
                return (offsetStr != null) ? Integer.parseInt(offsetStr) : UNSET;
            } catch (NumberFormatException ex) {
                throw new InvalidLensException("Invalid OFFSET in query");
            }
        }

        private static String removeLimit(String query) {
            // Only the first "LIMIT" keyword, in any case, and the number after it are removed,
            // wherever that text appears in the query.
            return query.replaceFirst("(?i)\\bLIMIT\\s+[0-9]+", "");
        }
        private static String removeOffset(String query) {
            return query.replaceFirst("(?i)\\bOFFSET\\s+[0-9]+", "");
        }

}
