/*
 * Runs the inherited query once for each resource of the configured result type found in the
 * results, binding that resource's URI as "item" each time. Each run feeds the model grown by the
 * earlier runs into the next one.
 */
package com.lanbevio.facet.lens.sparql;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ResultOrderingDynamicCollectionLens extends DynamicCollectionLens {

	private Resource resultType;

	public ResultOrderingDynamicCollectionLens(String id, Property collectionPredicate, String indexQuery, Resource resultType) {
		super(id, collectionPredicate, indexQuery, false);
		this.resultType = resultType;
	}

	public Resource getResultType() {
		return resultType;
	}

	@Override
	protected Model doQuery(Model results, Query query, QueryExecution exec, Map lensContext) {
		Model finalResults = results;
		// The subjects are listed first, because each query adds statements to the results.
		Iterator<Resource> iterator = results.listSubjectsWithProperty(RDF.type, resultType).toList().iterator();
		while(iterator.hasNext()) {
			Resource next = iterator.next();
			// Each item gets a fresh copy of the context, so the caller's lensContext stays
			// unchanged and one item's binding never leaks into the next run.
			Map context = new HashMap(lensContext);
			context.put("item", next.getURI());
			// The query executes over the accumulated model, and its output is merged into that
			// same model, so a later item's query can see statements added for earlier items. With
			// no matching subjects, the input results are returned as they are.
			finalResults = super.doQuery(finalResults, query, getQueryExecution(context, finalResults), context);
		}
		return finalResults;
	}
}
