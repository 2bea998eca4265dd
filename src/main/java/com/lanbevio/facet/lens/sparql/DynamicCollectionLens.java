/*
 * Extends the SPARQL limit lens so that a SELECT query's "indexItem" bindings become an RDF list,
 * attached through the configured property to the resource named by the context's "item" value.
 * Other variables in each row are copied onto that row's item as properties.
 */
package com.lanbevio.facet.lens.sparql;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.lanbevio.facet.lens.InvalidLensException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class DynamicCollectionLens extends SparqlLimitLens {

    // -/- Constants -/-

    private static final Logger LOG=Logger.getLogger(DynamicCollectionLens.class);

    // -/- Instance Variables -/-

    private Property property;

    // -/- Constructors -/-

    public DynamicCollectionLens(String id,Property property,String indexQuery) {
        // Defaults applyQueryToDefaultModel to true, the same value the assembler passes when
        // queryResults is unset or false.
        this(id,property,indexQuery,true);
    }

    public DynamicCollectionLens(String id,Property property,String indexQuery,boolean applyQueryToDefaultModel) {

        super(id,indexQuery,applyQueryToDefaultModel);

        this.property=property;
    }

    // -/- Protected Methods -/-

    protected Model doQuery(Model results,Query query,QueryExecution exec,Map lensContext) {

        // The "item" context entry is the URI of the resource that receives the collection; it is
        // looked up in the results model.
        String indexedItem=(String)lensContext.get("item");
        Resource indexedResource=results.getResource(indexedItem);

        List<Resource> indexItems=new ArrayList<Resource>();
        ResultSet queryResults=exec.execSelect();
        while(queryResults.hasNext()) {
            QuerySolution solution=queryResults.nextSolution();

            // We can have multiple things in the result set. We allways look
            // for "indexItem" cause that is the one that should be indexed.
            // We want to provide a way to attach additional information to
            // this facet item by adding a property with its name and
            // property.
            Resource item=solution.getResource("indexItem");
            // Rows with no indexItem binding contribute nothing, not even their other variables.
            if (item!=null) {
                Iterator iter=solution.varNames();
                while (iter.hasNext()) {
                    String varName=(String)iter.next();
                    if (!varName.equals("indexItem")) {
                        RDFNode value=solution.get(varName);
                        // Each other bound variable becomes a property named after the variable
                        // under a fixed namespace; for example, a row with indexItem <x> and title
                        // "A" adds <x> title "A".
                        Property prop=results.createProperty("http://metastore.example/ns/",varName);
                        item.addProperty(prop,value);
                    }
                }
                // Items are kept in row order in a list, so an item returned by two rows appears
                // twice in the collection.
                indexItems.add(item);
            }
        }

        // The list is built in the results model before the size check, but it is only linked to
        // the indexed resource when it has items.
        RDFList index=results.createList(indexItems.iterator());
        if (indexItems.size()>0) {
            indexedResource.addProperty(property,index);
        }
        else {
            LOG.log(Level.DEBUG,"No items found");
        }
        LOG.log(Level.DEBUG,MessageFormat.format("Added rdf collection containing {0} items",indexItems.size()));

        return results;
    }

    /**
     * Only SELECT is accepted because doQuery reads the results with execSelect.
     */
    protected void validateQuery(Query parsedQuery) throws InvalidLensException {

        if (!parsedQuery.isSelectType()) {
            LOG.log(Level.ERROR,MessageFormat.format("Unsupported SPARQL query: {0}",getQuery()));
            throw new InvalidLensException("Unsupported SPARQL query: "+getQuery());
        }
    }

}
