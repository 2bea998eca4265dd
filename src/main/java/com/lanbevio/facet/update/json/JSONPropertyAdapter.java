package com.lanbevio.facet.update.json;

import com.hp.hpl.jena.shared.PrefixMapping;
import com.lanbevio.facet.update.identifiers.PropertyAdapter;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides an adapter for the PropertyAdapter interface to be
 * used to map a JSON value to a form where it can be acted on
 * by id assigners.
 */
public class JSONPropertyAdapter implements PropertyAdapter {

    private PrefixMapping prefixMapping;
    private JSONObject json;
    private Logger logger;

    public JSONPropertyAdapter(PrefixMapping prefixMapping, JSONObject json) {
	this.prefixMapping = prefixMapping;
	this.json = json;
	this.logger = Logger.getLogger(getClass().getName());
    }

    /**
     * Returns null when the key is absent under both its full URI and its prefixed name, or when
     * reading it fails; failures are only logged.
     */
    public String getProperty(String uri) {
	try {
	    // First test with a full URI
	    if (json.has(uri)) {
		return json.getString(uri);
	    }

	    // Then test using a prefix
	    String qname = prefixMapping.qnameFor(uri);
	    if (!json.has(qname)) {
		return null;
	    }
	    return json.getString(qname);
	} catch (JSONException je) {
	    logger.log(Level.WARNING, "Unable to get " + uri + 
	    	       " from JSON object", je);
	    return null;
	}
    }

    public Iterator getKeys() {
	return json.keys();
    }
}
