/*
 * Runs a configured SPARQL SELECT over the source model and applies the inherited collection copy
 * to every resource bound to ?indexItem, gathering all copies into one results model. Context
 * entries become initial query bindings, each turned into a resource or a literal by
 * getNodeForBinding. A publisher key in the context switches on the query's publisher clause.
 */
package com.lanbevio.facet.lens;

import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.QuerySolutionMap;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Version of {@link CollectionLens} which used at the root of a collection of 
 * items.
 *
 */
public class MultiItemCollectionLens extends CollectionLens {

    private static final Logger LOG = Logger.getLogger(MultiItemCollectionLens.class);

    private String query;

    public MultiItemCollectionLens(String id, Property property, String query) {
        super(id, property);
        this.query = query;
    }

    /**
     *
     * @see com.lanbevio.facet.lens.AbstractLens#applyTo(com.hp.hpl.jena.rdf.model.Model, java.util.Map, com.hp.hpl.jena.rdf.model.Model)
     */
    public Model applyTo(Model model, Map context, Model results) throws InvalidLensException {
        
        QuerySolutionMap initialBindings = getInitialBindings(model, context);

        // The stored query is never changed; the publisher clause is enabled only on this call's
        // local copy.
        String query = this.query;
        if (context!=null&&context.containsKey(PUBLISHER_URI_CONTEXT_KEY))
            query = addPublisherClause(this.query);

        // Bindings are matched by variable name, so a context key "item" pre-binds ?item in the
        // query.
        QueryExecution exec = QueryExecutionFactory.create(query, model, initialBindings);
        try {
            ResultSet queryResults = exec.execSelect();
            while (queryResults.hasNext()) {
                QuerySolution solution = queryResults.nextSolution();
                // Each result row is expected to bind ?indexItem to a resource.
                Resource item = solution.getResource("indexItem");

                // for each item selected by the query apply the basic collection
                // lens using the root item
                getCollectionForResourceId(model, results, item);
            }
        } finally {
            // Closing in finally releases the execution even when copying a collection throws.
            exec.close();
        }
        return results;
    }

    private QuerySolutionMap getInitialBindings(Model model, Map context) {
        QuerySolutionMap bindings = new QuerySolutionMap();
        // Entries with a null value are skipped, which leaves that query variable free.
        if (context!=null&&!context.isEmpty()) {
            LOG.log(Level.DEBUG, MessageFormat.format("Binding parameters to query {0}", context));
            Iterator entries = context.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry)entries.next();
                String key = entry.getKey().toString();
                if (entry.getValue()!=null) {
                    RDFNode value = getNodeForBinding(model, key, entry.getValue());
                    bindings.add(key, value);
                }
            }
        }
        return bindings;
    }

    protected RDFNode getNodeForBinding(Model model, String key, Object value) {
        String toBind = value.toString();
        if (toBind.startsWith("http://")||key.endsWith("-uri")) {
            LOG.log(Level.DEBUG,MessageFormat.format("Query parameter {0} is Resource", value));
            return model.createResource(toBind);
        } else {
            LOG.log(Level.DEBUG,MessageFormat.format("Query parameter {0} is Literal", value));
            return model.createLiteral(toBind);
        }
    }
}
