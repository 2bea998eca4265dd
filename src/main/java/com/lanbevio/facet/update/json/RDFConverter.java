package com.lanbevio.facet.update.json;

import com.hp.hpl.jena.rdf.model.Model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides a general way of converting an arbitrary JSON object
 * into a Jena RDF Model object. This interface allows for
 * freedom in strategies for mapping JSON to RDF, and for
 * using configurable object identifier generation strategies.
 */
public interface RDFConverter {

    /**
     * Converts a JSON object into a Jena RDF Model.
     * Throws JSONException if unable to parse the JSON.
     * Throws RDFConverterException if unable to convert
     * the JSON content.
     */
    Model convert(JSONObject json) 
	throws JSONException, RDFConverterException;

    /**
     * Returns the identifier of the primary object in
     * the model.
     * Throws JSONException on any parsing error.
     */
    String getIdentifierForPrimaryObject(JSONObject json)
	throws JSONException, RDFConverterException;
}
