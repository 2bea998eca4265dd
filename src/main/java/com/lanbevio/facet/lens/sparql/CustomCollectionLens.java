package com.lanbevio.facet.lens.sparql;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QueryParseException;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.QuerySolutionMap;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.Syntax;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.lanbevio.facet.lens.AbstractLens;
import com.lanbevio.facet.lens.InvalidLensException;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * A lens that runs a SELECT query from a CustomQueryGenerator. It attaches the result resources to
 * the context "item" as RDF lists: one list of all the resources under the configured property,
 * and one list per result variable.
 */
public class CustomCollectionLens extends AbstractLens {

    // -/- Constants -/-

    private static final Logger LOG=
        Logger.getLogger(CustomCollectionLens.class);

    // -/- Instance Variables -/-

    protected CustomQueryGenerator queryGenerator;
    protected Property property;

    // -/- Constructors -/-

    public CustomCollectionLens(String id,Property property,
                                CustomQueryGenerator queryGenerator) {
	super(id);
	this.queryGenerator=queryGenerator;
	this.property=property;
    }

    // -/- Private Methods -/-

    private String toString(Object o) {
	// Logs the class name and identity hash instead of calling the object's own toString, so debug
	// lines stay short for large models.
	return o==null?"null":o.getClass().getName()+"@"+
	    System.identityHashCode(o); 
    }

    // -/- Public Methods -/-

    /**
     * Process the results of applying this lens to the given model and
     * return the model of those results.
     * @param m The model to which this lens should be applied to
     *          generate the results.
     * @param vals The context parameters to be used in the processing
     *          of this lens. These are normally injected into the
     *          supporting query.
     * @param results Previous results, to which the new results are added.
     * @return The results of this lens.
     */
    public Model applyTo(Model m,Map vals,Model results)
	throws InvalidLensException {

	LOG.log(Level.DEBUG,
		MessageFormat.format("applyTo({0},{1},{2})",
				     toString(m),vals,toString(results)));

	// Only one query variant is used. "pppublisher" wins over "ppexclude" when both keys are
	// present. With neither key, the generator's query is used as it stands.
	Query query=getQuery();

	if(vals!=null&&vals.containsKey(PUBLISHER_URI_CONTEXT_KEY)) {
	    query=getQueryWithPPId();
	}
	else if(vals!=null&&vals.containsKey(PUBLISHER_EXCLUDE_URI_CONTEXT_KEY)) {
	    // The value under "ppexclude" must be a Map, or this cast fails with ClassCastException.
	    Map<String,List<String>> excludedPublishers=(Map)vals.get(PUBLISHER_EXCLUDE_URI_CONTEXT_KEY);
	    query=parseQueryWithPPExcludeIds(excludedPublishers);
	}

	// Validation runs after the variant is picked, so the rewritten query must also be a SELECT.
	validateQuery(query);

	// Hook for subclasses. In this class it always returns the model passed to applyTo.
	m=chooseQueryModel(m,results);

	QueryExecution exec=getQueryExecution(vals,m,query);
	try {
	    results=doQuery(results,query,exec,vals);
	}
	finally {
	    exec.close();
	}

	return results;
    }

    /**
     * Returns the query for this lens.
     * @return The parsed query.
     */
    protected Query getQuery() throws InvalidLensException {

	LOG.log(Level.DEBUG,"getQuery()");

	String sparql=queryGenerator.getQueryString();

	return QueryFactory.create(sparql,Syntax.syntaxARQ);
    }

    protected void validateQuery(Query query)
	throws InvalidLensException {

	LOG.log(Level.DEBUG,MessageFormat.format("validateQuery({0})",query));

	// Only SELECT is accepted, because doQuery reads the rows with execSelect. The message shows
	// the generator's base query, not the variant that was checked.
	if (!query.isSelectType()) {
	    LOG.log(Level.ERROR,
		    MessageFormat.format("Unsupported SPARQL query: {0}",
					 getQuery()));
	    throw new InvalidLensException("Unsupported SPARQL query: "+getQuery());
	}
    }

    /**
     * Choose which model to execute the query against.
     * @param m the model passed to the lens.
     * @param results previous results, possibly null.
     * @return the model to use for executing the query against.
     */
    protected Model chooseQueryModel(Model m,Model results) {

	LOG.log(Level.DEBUG,
		MessageFormat.format("chooseQueryModel({0},{1})",
				     toString(m),toString(results)));

	// Never returns results here, so the query never sees earlier lens output.
	return m;
    }

    /**
     * Returns a query execution object for executing the query in this lens.
     * @param context the query context parameters, normally bound to the
     *      query.
     * @param queryModel the model to execute the query against.
     * @param query the query to execute
     * @return A query execution object to use for executing the query
     *      against the model.
     */
    protected QueryExecution getQueryExecution(Map context,Model queryModel,
					       Query query) {

	LOG.log(Level.DEBUG,
		MessageFormat.format("getQueryExecution({0},{1},{2})",context,
				     toString(queryModel),query));

	QuerySolutionMap initialBindings=
	    getInitialBindings(queryModel,context);

	return QueryExecutionFactory.create(query,queryModel,initialBindings);
    }

    /**
     * Executes the configured query against the given model and adds the
     * results to the model provided.
     * @param results the model to add results to
     * @param query the query to execute
     * @param exec the query execution object.
     * @param lensContext the query context parameters, normally bound to
     *      the query.
     * @return the results model.
     */
    protected Model doQuery(Model results,Query query,QueryExecution exec,
			    Map lensContext) {

	LOG.log(Level.DEBUG,
		MessageFormat.format("doQuery({0},{1},{2},{3})",
				     toString(results),query,exec,lensContext));

	// lensContext and results must not be null. The "item" value names the resource the lists are
	// attached to.
	String indexedItem=(String)lensContext.get("item");
	Resource indexedResource=results.getResource(indexedItem);

	List<String> vars=query.getResultVars();

	// The query's prefixes are copied before the result loop. The column-name split below resolves
	// prefixes through this map.
	results.setNsPrefixes(query.getPrefixMapping());

	ResultSet queryResults=exec.execSelect();
	// Sets drop duplicates across rows and columns. List order follows HashSet iteration, not the
	// query's row order.
	Set<Resource> indexItems=new HashSet<Resource>();

	Map<String,Set<Resource>> columns=new HashMap<String,Set<Resource>>();

	int rowCount=0;

	while(queryResults.hasNext()) {
	    QuerySolution solution=queryResults.nextSolution();

	    rowCount++;

	    for (String col : vars) {
 	        // Every result variable gets an entry, even if it is never bound. Empty sets are
 	        // skipped when the lists are written.
 	        Set<Resource> c=columns.get(col);
		if (c==null) {
		    c=new HashSet<Resource>();
		    columns.put(col,c);
		}

		Resource item=solution.getResource(col);

		if (item!=null) {
		    LOG.log(Level.DEBUG,
			    MessageFormat.format("adding item to collection: {0}",
						 item));

		    indexItems.add(item);
		    c.add(item);
		}
            }
	}

	LOG.log(Level.DEBUG,
		MessageFormat.format("processed {0} rows",rowCount));

	// The combined list is attached only when at least one resource was found, so no empty list is
	// ever added.
	if (indexItems.size()>0) {
	    RDFList index=results.createList(indexItems.iterator());

	    indexedResource.addProperty(property,index);
	}
	else {
	    LOG.log(Level.DEBUG,"No items found");
	}

	// now we need to create the additional collection

	Map<String,String> namespaces=results.getNsPrefixMap();

	for (Map.Entry<String,Set<Resource>> en : columns.entrySet()) {
	    String key=en.getKey();

	    // A column name splits at its first underscore into prefix and local name. For example,
	    // "dc_title" gives prefix "dc" and local name "title". A name with no underscore uses the
	    // whole name with a null prefix. An unknown prefix gives an empty namespace.
	    int i=key.indexOf('_');
	    
	    String prefix=i==-1?null:key.substring(0,i);
	    String localName=key.substring(i+1);

	    String ns=namespaces.get(prefix);
	    
	    if (ns==null)
		ns="";

	    Set<Resource> set=en.getValue();

	    if (!set.isEmpty()) {
		RDFList index=results.createList(set.iterator());

		Property p=results.createProperty(ns,localName);

		indexedResource.addProperty(p,index);
	    }
	}

	LOG.log(Level.DEBUG,
		MessageFormat.format("Added rdf collection containing {0} items",
				     indexItems.size()));

	return results;
    }

    /**
     * Returns an QuerySolutionMap containing the initial bindings for
     * the query execution.
     * @param m the model used to create the bound nodes.
     * @param vals the context parameters to bind.
     * @return the initial bindings.
     */
    protected QuerySolutionMap getInitialBindings(Model m,Map vals) {
	LOG.log(Level.DEBUG,
		MessageFormat.format("getInitialBindings({0},{1})",
				     toString(m),vals));

	QuerySolutionMap bindings=new QuerySolutionMap();

        // A null or empty map yields no bindings, so every variable in the query stays free.
        if (vals!=null&&!vals.isEmpty()) {
            // Bind all the context parameters to the query.
            LOG.log(Level.DEBUG,
                    MessageFormat.format("Binding parameters to query {0}",vals));
            Iterator entries=vals.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry entry=(Map.Entry)entries.next();
                // Keys are converted with toString, so non-String keys still bind under their text
                // form.
                String key=entry.getKey().toString();

		// One or more of the context parameters may be null. In which
		// case we don't bind those on to the query.
		if (entry.getValue()!=null) {
		    RDFNode value=getNodeForBinding(m,key,entry.getValue());
		    bindings.add(key,value);
		}
            }
        }
	return bindings;
    }

    protected RDFNode getNodeForBinding(Model m,String key,Object value) {
	LOG.log(Level.DEBUG,
		MessageFormat.format("getNodeForBinding({0},{1},{2})",
				     toString(m),key,value));

	String toBind=value.toString();
	if (toBind.startsWith("http://")||key.endsWith("-uri")) {
	    LOG.log(Level.DEBUG,
		    MessageFormat.format("Query parameter {0} is Resource",value));
	    return m.createResource(toBind);
	}
	else {                        
	    LOG.log(Level.DEBUG,
		    MessageFormat.format("Query parameter {0} is Literal",value));
	    return m.createLiteral(toBind);
	}
    }

    /**
     * Returns the class name of the query generator.
     * @return The class name of the query generator.
     */
    public String getClassName() {
	return queryGenerator.getClass().getName();
    }

    public Property getCollectionProperty() {
	return property;
    }

    public Query getQueryWithPPId()
	throws QueryParseException {

	LOG.log(Level.DEBUG,"getQueryWithPPId()");

	String sparql=queryGenerator.getQueryString();

	String query=addPublisherClause(sparql);

	return QueryFactory.create(query,Syntax.syntaxARQ);
    }

    /**
     * Builds the exclude filter from the map, then splices it into the generator's query text
     * before parsing.
     */
    protected Query parseQueryWithPPExcludeIds(Map<String,List<String>> excludedPublisher) {

	String filterClause=getFilterClause(excludedPublisher);

	String sparql=queryGenerator.getQueryString();

	String query=addPublisherExcludeFilter(sparql,filterClause);

	return QueryFactory.create(query,Syntax.syntaxARQ);
    }
}
