package com.lanbevio.facet.lens.sparql;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QueryParseException;
import com.hp.hpl.jena.query.QuerySolutionMap;
import com.hp.hpl.jena.query.Syntax;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.lanbevio.facet.lens.AbstractLens;
import com.lanbevio.facet.lens.InvalidLensException;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/*
 * Lens that applies a SPARQL query to a Model.
 *
 * Only CONSTRUCT and DESCRIBE queries are supported at the
 * moment.
 */
public class SparqlLens extends AbstractLens {
    private final Logger LOG = Logger.getLogger(getClass());

    private String query;
    private boolean applyQueryToDefaultModel;
    /**
     * Cache for parseQuery. parseQueryWithPPId and parseQueryWithPPExcludeIds overwrite it, so
     * later parseQuery calls return the last query parsed.
     */
    private Query parsedQuery;

    public SparqlLens(String id, String query) {
	this(id, query, true);
    }

    public SparqlLens(String id, String query, boolean applyQueryToDefaultModel) {
	super(id);
	this.query = query;
	this.applyQueryToDefaultModel = applyQueryToDefaultModel;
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
            // The base query is parsed first, so a syntax error in it raises QueryParseException
            // even when a publisher variant replaces it below.
            Query query = parseQuery();

            // "pppublisher" wins over "ppexclude" when both are present. getQueryExecution repeats
            // the same order, so the validated query and the executed query come from the same
            // text.
            if (context != null && context.containsKey(PUBLISHER_URI_CONTEXT_KEY)) {
                query = parseQueryWithPPId();
            } else if (context != null && context.containsKey(PUBLISHER_EXCLUDE_URI_CONTEXT_KEY)) {
                Map<String, List<String>> excludedPublishers = (Map<String, List<String>>) context.get(PUBLISHER_EXCLUDE_URI_CONTEXT_KEY);
                query = parseQueryWithPPExcludeIds(excludedPublishers);
            }

            // Rejects anything but CONSTRUCT or DESCRIBE before execution, which getProcessor
            // relies on.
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

    /*
     * Parses the query and returns the result.
     *
     * Parsed queries are cached in this lens.
     */
    public Query parseQuery() throws QueryParseException {
        if (parsedQuery == null) {
            parsedQuery = QueryFactory.create(getQuery(), Syntax.syntaxARQ);
        }
        return parsedQuery;
    }


    /*
     * Prepare a QueryExecution to apply the configured query to the given model
     * with a given context.
     */
    protected QueryExecution getQueryExecution(Map context, Model queryModel) {
        QuerySolutionMap initialBindings = getInitialBindings(queryModel, context);

        String query = getQuery();
        if ((context != null) && (context.containsKey(PUBLISHER_URI_CONTEXT_KEY))) {
            query = addPublisherClause(query);
        } else if ((context != null) && (context.containsKey(PUBLISHER_EXCLUDE_URI_CONTEXT_KEY))) {
            Map<String, List<String>> excludedPublishers = (Map<String, List<String>>) context.get(PUBLISHER_EXCLUDE_URI_CONTEXT_KEY);
            String filterClause = getFilterClause(excludedPublishers);
            query = addPublisherExcludeFilter(query, filterClause);
        }

        // The query string is parsed again here, so the QueryExecution does not reuse parsedQuery.
        return QueryExecutionFactory.create(query, Syntax.syntaxARQ, queryModel, initialBindings);
    }

    protected Model chooseQueryModel(Model model, Model results) {
        if (applyQueryToDefaultModel) {
            return model;
        } else {
            return results;
        }
    }

    protected Model doQuery(Model results, Query query, QueryExecution exec, Map lensContext) {
        QueryProcessor processor = getProcessor(query);
        return processor.apply(exec, results);
    }

    protected void validateQuery(Query parsedQuery) throws InvalidLensException {
        if (!parsedQuery.isConstructType() && !parsedQuery.isDescribeType()) {
            LOG.log(Level.ERROR, MessageFormat.format("Unsupported SPARQL query: {0}", getQuery()));
            throw new InvalidLensException("Unsupported SPARQL query: " + getQuery());
        }
    }

    public String getQuery() {
        return query;
    }

    public boolean isApplyingQueryToDefaultModel() {
        return applyQueryToDefaultModel;
    }

    private QueryProcessor getProcessor(Query query) {
        // After validateQuery, anything that is not CONSTRUCT is DESCRIBE.
        return query.isConstructType() ? new ConstructQueryProcessor() : new DescribeQueryProcessor();
    }

    /*
     * Creates a QuerySolutionMap, binding values in the context to the destination model.
     *
     * This allows SPARQL queries to make use of values in the context,
     * such as the item and collection URIs.
     */
    protected QuerySolutionMap getInitialBindings(Model model, Map context) {
        QuerySolutionMap bindings = new QuerySolutionMap();
        if (context != null && !context.isEmpty()) {
            LOG.log(Level.DEBUG, MessageFormat.format("Binding parameters to query {0}", context));

            for (Iterator entries = context.entrySet().iterator(); entries.hasNext();) {
                Map.Entry entry = (Map.Entry) entries.next();
                // Each key becomes a query variable name; for example, "item" binds ?item.
                String key = entry.getKey().toString();
                // Null values are skipped, so that variable stays unbound rather than failing.
                if (entry.getValue() != null) {
                    RDFNode value = getNodeForBinding(model, key, entry.getValue());
                    bindings.add(key, value);
                }
            }
        }

        return bindings;
    }

    /*
     * If the value in the context starts with http:// or its key ends with -uri
     * we assume it is a URI, otherwise it is treated as a simple String literal.
     */
    protected RDFNode getNodeForBinding(Model model, String key, Object value) {
        String toBind = value.toString();

        if (toBind.startsWith("http://") || key.endsWith("-uri")) {
            LOG.log(Level.DEBUG, MessageFormat.format("Query parameter {0} is Resource", value));
            return model.createResource(toBind);
        } else {
            LOG.log(Level.DEBUG, MessageFormat.format("Query parameter {0} is Literal", value));
            return model.createLiteral(toBind);
        }
    }

    protected Query parseQueryWithPPId() throws QueryParseException {
         // The result replaces the cached parse.
         String query = addPublisherClause(getQuery());
         parsedQuery = QueryFactory.create(query, Syntax.syntaxARQ);
         return parsedQuery;
     }

     protected Query parseQueryWithPPExcludeIds(Map<String, List<String>> excludedPublisher) {
         String filterClause = getFilterClause(excludedPublisher);
         String query = addPublisherExcludeFilter(getQuery(), filterClause);
         parsedQuery = QueryFactory.create(query, Syntax.syntaxARQ);
         return parsedQuery;
     }

}
