/*
 * Signals a failed JSON-to-RDF conversion, optionally carrying the JSON object being converted,
 * which getObject returns.
 */
package com.lanbevio.facet.update.json;

import org.json.JSONObject;

/**
 * An exception thrown by an RDFConverterImpl.
 */
public class RDFConverterException extends Exception {
    private static final long serialVersionUID = 1L;
    private JSONObject object;

    public RDFConverterException(String msg) {
	super(msg);
    }

    public RDFConverterException(JSONObject object, String msg) {
	super(msg);
	this.object = object;
    }

    public RDFConverterException(JSONObject object, String msg, Throwable th) {
	super(msg, th);
	this.object = object;
    }

    public JSONObject getObject() {
	return object;
    }
}
