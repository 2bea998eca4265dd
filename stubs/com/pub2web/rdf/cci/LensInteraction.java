// Stand-in for the maker's RDF store (not to be had): runs a lens's SPARQL query (lens:sparqlQuery
// in the lens descriptions) with ARQ over the store's data, the input record's entries bound as
// query variables, and answers a record keyed by item URI holding the serialized item.
package com.pub2web.rdf.cci;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolutionMap;
import com.hp.hpl.jena.query.Syntax;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Statement;
import com.pub2web.rdf.cci.facet.FacetSerializer;
import java.net.URI;
import java.util.Map;
import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.Interaction;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.MappedRecord;
import javax.resource.cci.Record;
import javax.resource.cci.ResourceWarning;

class LensInteraction implements Interaction {
    private static final String SPARQL_QUERY = "http://metastore.lanbevio.com/facet/lens/sparqlQuery";
    private final Connection connection;
    private final Model dataModel;
    private final Model lenses;

    LensInteraction(Connection connection, Model dataModel, Model lenses) {
        this.connection = connection;
        this.dataModel = dataModel;
        this.lenses = lenses;
    }

    public Record execute(InteractionSpec spec, Record input) throws ResourceException {
        RdfStoreLensInteractionSpec lensSpec = (RdfStoreLensInteractionSpec) spec;
        Map<?, ?> bindings = (Map<?, ?>) input;
        Object item = bindings.get("item");
        if (item == null) {
            throw new ResourceException("No item bound");
        }
        Model result = applyLens(lensSpec.getLensId(), bindings);
        MappedRecord output = new RdfStoreConnectionFactory.StoreRecord(input.getRecordName());
        URI itemId = URI.create(item.toString());
        if (result.contains(result.createResource(itemId.toString()), null)) {
            output.put(itemId, new FacetSerializer(result, lensSpec.getSerializerOptions()).serialize(itemId));
        }
        return output;
    }

    private Model applyLens(URI lensId, Map<?, ?> bindings) throws ResourceException {
        Statement sparql = lenses.getResource(lensId.toString()).getProperty(lenses.createProperty(SPARQL_QUERY));
        if (sparql == null) {
            throw new ResourceException("No SPARQL lens " + lensId);
        }
        Query query = QueryFactory.create(sparql.getString(), Syntax.syntaxARQ);
        QuerySolutionMap initial = new QuerySolutionMap();
        for (Map.Entry<?, ?> en : bindings.entrySet()) {
            Object value = en.getValue();
            initial.add(en.getKey().toString(), value instanceof URI
                    ? dataModel.createResource(value.toString())
                    : dataModel.createLiteral(String.valueOf(value)));
        }
        QueryExecution exec = QueryExecutionFactory.create(query, dataModel, initial);
        try {
            Model result = query.isDescribeType() ? exec.execDescribe() : exec.execConstruct();
            result.setNsPrefixes(dataModel.getNsPrefixMap());
            result.setNsPrefixes(query.getPrefixMapping());
            return result;
        } finally {
            exec.close();
        }
    }

    public boolean execute(InteractionSpec spec, Record input, Record output) throws ResourceException {
        throw new NotSupportedException("Use execute(spec, input)");
    }

    public Connection getConnection() {
        return connection;
    }

    public ResourceWarning getWarnings() {
        return null;
    }

    public void clearWarnings() {
    }

    /**
     * The body is empty in this stub. JCA's Interaction.close releases what the adapter holds for
     * the interaction, but here nothing is released and execute still works after the call.
     */
    public void close() {
    }
}
