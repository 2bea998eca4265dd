package com.lanbevio.facet.lens;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Base for lenses: holds the lens id and the helpers that edit the placeholder markers in a SPARQL
 * query text. Subclasses supply the three-argument applyTo.
 */
public abstract class AbstractLens implements Lens {

    private static final Logger log = Logger.getLogger(AbstractLens.class);

    public static final String PUBLISHER_URI_CONTEXT_KEY = "pppublisher";
    public static final String PUBLISHER_EXCLUDE_URI_CONTEXT_KEY = "ppexclude";

    private String id;
    
    public AbstractLens(String id) {
	this.id = id;
    }
    
    public String getId() {
	return id;
    }
    
    /**
     * Starts from a new, empty default model, so the result holds only what this lens selects.
     */
    public Model applyTo(Model model, Map context) throws InvalidLensException {
	Model results = ModelFactory.createDefaultModel();
	return applyTo(model, context, results);
    }

    /**
     * This method enables the publisher specific clause in the search query by removing its placeholder marker
     * @param query
     * @return the String representation of query
     */
    public String addPublisherClause(String query) {
	// '#' starts a SPARQL comment, so cutting the marker makes the rest of that line active. The
	// pattern is also a prefix of "#REPLACEME:PPEXCLUDE", so whichever of the two markers comes
	// first is the one cut.
	query = query.replaceFirst("#REPLACEME:PP", "");
	log.log(Level.DEBUG,MessageFormat.format("returning query with publisher clause as {0}", query));
	return query;
    }

    /**
     * This method addes filter clause to the search query - not-equal-to (!=) notation for publisher uris in the exclude set
     * @param query
     * @param clause
     * @return the String representation of query
     */
    public String addPublisherExcludeFilter(String query, String clause) {
	// A null clause leaves the query unchanged, with the marker still in place as a comment.
	if (clause!=null) {
	    // Quoted, so a '$' or '\' in the clause is inserted as it stands.
	    query = query.replaceFirst("#REPLACEME:PPEXCLUDE", Matcher.quoteReplacement(clause));
	    log.log(Level.DEBUG,MessageFormat.format("returning query with filter clause as {0}", query));
	}
	return query;
    }

    /**
     * 
     * @param excludeMap
     * @return String representation of the filter expression
     */
    public String getFilterClause(Map<String, List<String>> excludeMap) {
	// For {"pub": [A, B]} the result is "FILTER (?pub != <A>&&?pub != <B>) .". A null map, or one
	// that writes no condition, gives null.
	String filterClause = null;
	if (excludeMap != null) {
	    StringBuilder sb = new StringBuilder("FILTER (");
	    // Conditions are written only when the map has exactly one entry.
	    if (excludeMap.size()==1) {
		for (String sparqlExp : excludeMap.keySet()) {
		    List<String> publisherIds = excludeMap.get(sparqlExp);
		    if (publisherIds!=null) {
			int size = publisherIds.size();
			for (int i = 0; i< size; i++){
			    sb.append("?");
			    sb.append(sparqlExp);
			    sb.append(" != <");
			    sb.append(publisherIds.get(i));
			    sb.append(">");
			    if (i+1 == size) {
				sb.append(") .");
			    } else {
				sb.append("&&");
			    }
			}
		    }
		}
	    }
	    if (sb.length() > "FILTER (".length()) {
		filterClause = sb.toString();
		log.log(Level.DEBUG,MessageFormat.format("returning filter clause expression as {0}", filterClause));
	    }
	}
	return filterClause;
    }
}
