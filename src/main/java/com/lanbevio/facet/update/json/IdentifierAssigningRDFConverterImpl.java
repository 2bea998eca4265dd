package com.lanbevio.facet.update.json;

import com.lanbevio.facet.update.identifiers.IdentifierAssigner;
import com.lanbevio.facet.update.identifiers.IdentifierAssignerFactory;
import com.lanbevio.facet.update.identifiers.IdentifierAssignerFactoryException;
import com.lanbevio.facet.update.identifiers.IdentifierException;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class delegates id generation to the IdentifierAssigner
 * classes. If no identifier assigner is available, it falls back
 * to an implementation of its superclass.
 */
public class IdentifierAssigningRDFConverterImpl extends RDFConverterImpl {
    /**
     * Class name passed to the entering and exiting log calls.
     */
    private static final String CLASS =
	IdentifierAssigningRDFConverterImpl.class.getName();
    private static final Logger LOG =
	Logger.getLogger("com.lanbevio.facet.update.json");
    private IdentifierAssignerFactory factory;
    /**
     * Ids already assigned, by item, so that the primary object keeps the id it was converted
     * with: an assigner may give a new id on every call.
     */
    private Map<JSONObject, String> assigned = new IdentityHashMap<JSONObject, String>();

    /**
     * @param baseURI the base URI to use
     * @param factory the factory supplying identifier assigners by type
     */
    public IdentifierAssigningRDFConverterImpl(
	String baseURI, IdentifierAssignerFactory factory) {

	super(baseURI);
	this.factory = factory;
	LOG.finest("Created a " + getClass().getName());
    }

    protected String getIdentifier(JSONObject item, boolean allowBlank)
	throws JSONException, RDFConverterException {

	LOG.entering(CLASS, "getIdentifier");
	// The type goes through the model's prefixes, so a prefixed @type becomes a full URI only
	// after convert has registered @namespaces.
	String type = super.getType(item);
	// Only an item with a @type and no @id reaches an assigner. An explicit @id always wins, and
	// an untyped item without one follows the superclass rules.
	if (item.has(ID) || !item.has(ID) && type == null) {
	    // Need to use superclass method to handle blank nodes
	    return super.getIdentifier(item, allowBlank);
	} else {
	    // Try to create an identifier
	    String result = tryToCreateIdentifier(type, item, allowBlank);
	    LOG.exiting(CLASS, "getIdentifier", result);
	    return result;
	}
    }

    private String tryToCreateIdentifier(
	String type, JSONObject item, boolean allowBlank)
	throws JSONException, RDFConverterException {

	LOG.entering(CLASS, "tryToCreateIdentifier",
		     new Object[] { type, item, 
				    allowBlank ? Boolean.TRUE : Boolean.FALSE });
	String result = assigned.get(item);
	if (result != null) {
	    return result;
	}
	try {
	    // A null assigner means none is registered for this type, so the superclass decides: null
	    // for a blank node, or an exception.
	    IdentifierAssigner assigner = factory.getAssigner(type);
	    LOG.finest("Got identifierAssigner: " + assigner);
	    if (assigner == null) {
		LOG.finest("calling superclass getIdentifier");
		result = super.getIdentifier(item, allowBlank);
	    } else {
		LOG.finest("calling assigner getIdentifier");
		// The adapter lets the assigner read item values by full URI or by prefixed name, using
		// the model's prefixes.
		result = assigner.getIdentifier(
		    getBaseURI(),
		    new JSONPropertyAdapter(getModel(), item));
		assigned.put(item, result);
	    }
	} catch (IdentifierAssignerFactoryException ife) {
	    throw new RDFConverterException(item, "Unable to create assigner", 
					    ife);
	} catch (IdentifierException ie) {
	    throw new RDFConverterException(item, "Unable to assign id", ie);
	}
	return result;
    }

    /**
     * Examines the first item in the toplevel @contents array
     * and returns its identifier, assigning one if needed.
     * Unlike the superclass, the item is not required to
     * define an @id.
     */
    public String getIdentifierForPrimaryObject(JSONObject object)
	throws JSONException, RDFConverterException {

	LOG.entering(CLASS, "getIdentifierForPrimaryObject");
	if (!object.has(CONTENTS)) {
	    throw new RDFConverterException("No content");
	}
	JSONArray contents = object.getJSONArray(CONTENTS);
	// An empty @contents array makes this throw JSONException.
	JSONObject item = contents.getJSONObject(0);
	return getIdentifier(item, false);
    }
}
