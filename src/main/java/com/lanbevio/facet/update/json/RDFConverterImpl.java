package com.lanbevio.facet.update.json;

import static java.text.MessageFormat.format;
import static org.apache.log4j.Level.DEBUG;

import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.XSD;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of RDFConverter that makes intelligent default assumptions
 * about the structure of the JSON string.
 *
 * <h1>@contents</h1>
 * A @contents element is an array of JSONObjects, which will be loaded
 * into the Jena model.
 *
 * <h1>@namespaces</h1>
 * A @namespaces element is a collection of namespace prefix to URI mappings.
 *
 * <h1>@id</h1>
 * This element is a URI naming an identifier for a JSON object.
 * Subclasses may override the <code>getIdentifier(JSONObject, boolean)</code>
 * method to provide their own strategy for assigning ids to JSONObjects.
 *
 * <h1>@type</h1>
 * This element is a qualified URI naming the type of a JSON object. It
 * serves to define the resource as the subject of a
 * (object rdf:type @type) statement in the model.
 * 
 * <h1>Other elements</h1>
 * Any other value of the JSON object is a new statement in the model.
 * The name of the JSON text element is the predicate, and the object
 * of the statement is the value of that key. Its type can be one of:
 * <ul>
 * <li>XML literal</li>
 * <li>xsd type literal</li>
 * <li>resource of any type</li>
 * <li>resource list</li>
 * </ul>
 *
 * <h1>Literals</h1> Unless otherwise specified, all JSON values are admitted
 * into the Jena Model as literals.
 *
 * <h1>XML literals</h1> Object literals whose JSON value is another object,
 * rather than a string, can specify their RDF type by using the @value and
 * @type elements. See this example, which defines an rdf:XMLLiteral:
 * <pre>
 * <code>
 *	{ “@namespaces”: { “dc”: “http://purl.org/dc/elements/1.1/”,
 *			   “xhtml”: “http://www.w3.org/1999/xhtml”,
 *			   “xhtml2”: “http://www.w3.org/2002/06/xhtml2/”, 
 *			   “my”: “http://example.org/ns/” }, 
 *	  “@type”: “dc:Article”,
 *	  “@id”: “dc-element.html”,
 *	  “dc:title”: {
 *		“@value”: “<xhtml:span>Type: DCMI Metadata Term</xhtml:span>”,
 *		“@type”: “rdf:XMLLiteral”, }, 
 *    }
 * </code>
 * </pre>
 *<h1>XSD literals</h1> Object literals can specify their XSD RDF type by
 * using the @value and @type elements. See this example, which defines
 * an xsd:date literal: 
 * <pre>
 * <code>
 *{ “@namespaces”: { “xsd”: “http://www.w3.org/2001/XMLSchema#”,
 *		     “my”: “http://example.org/ns/” }, 
 *  “my:birthdate”: {
 *	“@value”: “2008-06-03”,
 *	“@type”: “xsd:date”,
 *    }
 *}
 * </code>
 * </pre>
 *
 * <h1>Resources</h1>
 * JSON objects will be translated to resources in the model (they
 * can then be the object of a statement). If an @id element is
 * defined, then the resource will be added with that URI.
 * Otherwise, it will result in a blank node, and the JSON
 * object must be embedded in the object of a statement to be
 * added to the model.
 *
 * <h1>Resource lists</h1> When an element's value is a list of objects
 * referencing unnamed resources, these can be placed in an RDF list
 * instead of creating a blank node for each of them individually.
 * To do this, the @type element must name <code>rdf:List</code>, and the
 * objects are given in the @values array. Example:
 *<pre> 
 * <code>
 *{ “@namespaces”: { “dc”: “http://purl.org/dc/elements/1.1/” }, 
 *  “my:items”: {
 *	“@type”: “rdf:List”,
 * 	“@values”: [
 *	    { “dc:title”: “foo” }, 
 *	    { “dc:title”: “bar” } 
 *	 ]
 *    }
 *}
 * </code>
 *</pre> 
 */
public class RDFConverterImpl implements RDFConverter {
    /**
     * Every key starting with "@" is reserved: shouldIgnore keeps all of these out of the model as
     * properties.
     */
    public static final String NAMESPACES = "@namespaces";
    public static final String CONTENTS = "@contents";
    public static final String ID = "@id";
    public static final String TYPE = "@type";
    public static final String VALUE = "@value";
    public static final String VALUES = "@values";

    private static final Logger LOG = Logger.getLogger(RDFConverterImpl.class);

    private Model model;
    private String baseURI;

    public RDFConverterImpl(String baseURI) {
	// One model per converter: every convert call adds to this same model and returns it.
	model = createEmptyModel();
	this.baseURI = baseURI;
    }

    /**
     * Converts a JSON object into a Jena RDF Model.
     */
    public Model convert(JSONObject json)
	throws JSONException, RDFConverterException {

	LOG.log(DEBUG, format("convert({0})", json));
	if (json == null) {
	    throw new IllegalArgumentException("JSON object may not be null");
	}
	// Namespaces must be registered before contents, or prefixed keys and types would not expand.
	addNamespaces(json);
	addContents(json);
	return model;
    }

    /**
     * Add any namespace prefixes.
     */
    @SuppressWarnings("unchecked")
    protected void addNamespaces(JSONObject json) throws JSONException {
	LOG.log(DEBUG, format("addNamespaces({0})", json));
	// @namespaces is required here: getJSONObject throws JSONException when the key is missing.
	JSONObject namespaces = json.getJSONObject(NAMESPACES);
	if (namespaces == null) return;
	Iterator iterator = namespaces.keys();
	while (iterator.hasNext()) {
	    String key = (String)iterator.next();
	    model.setNsPrefix(key, namespaces.getString(key));
	}
    }

    /**
     * @param json the JSONObject to add to the model
     */
    protected void addContents(JSONObject json) 
	throws JSONException, RDFConverterException {

	LOG.log(DEBUG, format("addContents({0})", json));
	// Without @contents the model only gains namespace prefixes.
	if (!json.has(CONTENTS)) return;

	JSONArray contents = json.getJSONArray(CONTENTS);
	for (int i = 0; i < contents.length(); i++) {
	    JSONObject item = contents.getJSONObject(i);
	    // Top-level items may not be blank nodes in this class, so each needs an @id unless a
	    // subclass assigns one.
	    addObject(item, false);
	}
    }

    /**
     * Adds the object as a resource, together with its properties.
     *
     * @param object the JSONObject to add
     * @param allowBlank if true, the object becomes a blank node
     * if it doesn't define an @id
     */
    protected void addObject(JSONObject object, boolean allowBlank)
	throws JSONException, RDFConverterException {

	LOG.log(DEBUG, format("addObject({0},{1})", object, allowBlank));
	Resource resource = getResource(object, allowBlank);
	addProperties(object, resource);
    }

    /**
     * @param object the JSONObject to generate an underlying resource
     * @param allowBlank whether a blank node may be created
     */
    private Resource getResource(JSONObject object, boolean allowBlank)
	throws JSONException, RDFConverterException {

	LOG.log(DEBUG, format("getResource({0},{1})", object, allowBlank));
	// Subclasses may override getIdentifier; a null result means a blank node.
	String id = getIdentifier(object, allowBlank);
	Resource resource = null;
	if (id == null) {
	    // If id is null, create a blank node.
	    resource = model.createResource();
	} else {
	    resource = model.createResource(id);
	}
	// Dump the type
	Resource r = getClass(object);
	// rdf:type is only added when the object has a @type.
	if (r != null) {
	    model.add(resource, RDF.type, r);
	}
	return resource;
    }

    protected String getIdentifier(JSONObject object, boolean allowBlank)
	throws JSONException, RDFConverterException {

	LOG.log(DEBUG, format("getIdentifier({0},{1})", object, allowBlank));
	// With allowBlank, a missing @id yields a blank node. Without it, a missing @id is an error.
	if (allowBlank && !object.has(ID)) {
	    return null;
	}
	if (!allowBlank & !object.has(ID)) {
	    throw new RDFConverterException(
		"Item is not allowed to be a blank node");
	}
	String id = object.getString(ID);
	LOG.log(DEBUG, format("returning identifier {0}", id));
	return id;
    }

    protected void addProperties(JSONObject object, Resource resource)
	throws JSONException, RDFConverterException {

	LOG.log(DEBUG, format("addProperties({0},{1})", object, resource));
	Iterator<?> iter = object.keys();
	while (iter.hasNext()) { 
	    String key = (String)iter.next();
	    LOG.log(DEBUG, format("key = {0}; property = {1}", key, 
				  getProperty(key)));
	    if (shouldIgnore(key)) {
		continue;
	    }
	    // Add the property.
	    Property property = getProperty(key);
	    // A JSONObject value may become a typed literal, a list or a nested resource. Each array
	    // element is handled separately. Anything else becomes a plain literal via toString().
	    Object value = object.get(key);

	    if (value instanceof JSONObject) {
		addObject((JSONObject)value, resource, property);

	    } else if (value instanceof JSONArray) {
		JSONArray array = (JSONArray)value;
		addArray(resource, property, array);

	    } else {
		addLiteral(resource, property, value);
	    }
	}
    }

    /**
     * Adds a literal to the model with the specified resource
     * as the subject and the specified property as the predicate,
     * using the specified value as the object.
     * @param resource the subject of the added statement
     * @param property the predicate of the added statement
     * @param value the object literal of the added statement's <code>toString()</code>
     * method will be called and its value will become the
     * value of the literal
     */
    private void addLiteral(Resource resource, Property property, Object value) {
	LOG.log(DEBUG, format("addLiteral({0},{1},{2})", resource, property, 
			      value));
	Literal literal = model.createLiteral(value.toString());
	model.add(resource, property, literal);
    }

    /**
     * Called when an object has been determined to be a literal,
     * rather than an object to convert in its own right.
     */
    private void addSpecialLiteral(Resource resource, Property property,
				   JSONObject object) 
	throws JSONException, RDFConverterException {

	LOG.log(DEBUG, format("addSpecialLiteral({0},{1},{2})", resource, 
			      property, object));
        // Both @type and @value are required; getString throws JSONException if either is missing.
        String type = object.getString(TYPE);
	String value = object.getString(VALUE);
	Literal literal = null;

	// rdf:XMLLiteral
	if ("rdf:XMLLiteral".equals(type)) {
		// escape bare '&' characters that don't start an entity
        String reg = "&(?!#?[a-zA-Z0-9]{2,7};)"; 
        Pattern pat = Pattern.compile(reg);
        value = pat.matcher(value).replaceAll("&amp;"); 

   		// The test covers the whole value, so text that merely mentions "xhtml" takes the second
   		// branch. Otherwise "Hello" becomes "\n<xhtml:span xmlns:xhtml=...
   		// xml:lang="en">Hello</xhtml:span>".
   		if (!value.contains("xhtml")) {
   			literal = model.createLiteral("\n" +
					"<xhtml:span xmlns:xhtml=\"http://www.w3.org/1999/xhtml\"" +
					" xml:lang=\"en\">" + value + "</xhtml:span>", true);
   		} else if (value.contains("xhtml")) {
			// unescape escaped xhtml start tags
			Pattern pattern = Pattern.compile("(&lt;xhtml.*?&gt;)");  // note ? looks for first '>'
			Matcher m = pattern.matcher(value);
			while (m.find()) {
				String str = m.group(1);
				String newStr = str.replaceAll("&lt;", "<");
				newStr = newStr.replaceAll("&gt;", ">");
				// String.replace changes every occurrence of the matched tag, not just the one
				// found.
				value = value.replace(str, newStr);
			}
			value = value.replaceAll("&lt;/xhtml:span&gt;","</xhtml:span>");

			// remove namespace of top element and surrounding element information
			value = value.replaceAll("<xhtml.*?>","").replaceAll("</xhtml.*?>","").trim();// note ? looks for first '>'

			// now add what we removed and make literal a child of the wrapping span
			literal = model.createLiteral("\n" +
					"<xhtml:span xmlns:xhtml=\"http://www.w3.org/1999/xhtml\"" +
					" xml:lang=\"en\">" + value + "</xhtml:span>", true);
		} else {
			literal = model.createLiteral(value, true);		
		}
	}

	// xsd types
	if (type.startsWith("xsd:")) {
	    // The xsd: prefix always maps to the XSD namespace, whatever @namespaces declares. For
	    // example "xsd:date" gives XSD.getURI() + "date".
	    String typeURI = XSD.getURI() + type.substring(4);
	    literal = model.createTypedLiteral(value, typeURI);
	}
	if (literal != null) {
	    model.add(resource, property, literal);
	}
    }

    protected void addObject(JSONObject object, Resource resource,
			     Property property) 
	throws JSONException, RDFConverterException {

	LOG.log(DEBUG, format("addObject({0},{1},{2})", object, resource, 
			      property));
    	// Some cases in which we don't add resources
    	if (isSpecialLiteral(object)) {
	    addSpecialLiteral(resource, property, object);
	    return;
	}

      if (isResourceList(object)) {
	  addResourceList(object, resource, property);
	  return;
      }

      // Nested objects may be blank nodes. Their own properties are added recursively after the
      // link from the parent.
      Resource related = getResource(object, true);
      resource.addProperty(property, related);
      addProperties(object, related);
    }

    protected void addResourceList(
	JSONObject object, Resource resource, Property property) 
	throws JSONException, RDFConverterException {

	LOG.log(DEBUG, format("addResourceList({0},{1},{2})", object, resource,
			      property));
	// @values is required for an rdf:List; getJSONArray throws JSONException if it is missing.
	JSONArray values = object.getJSONArray(VALUES);
	// The list keeps the order of @values, and its members may be blank nodes. An empty @values
	// gives an empty list.
	Resource[] array = new Resource[values.length()];
	for (int i = 0; i < values.length(); i++) {
	    JSONObject referenced = values.getJSONObject(i);
	    Resource referencedResource = getResource(referenced, true);
	    addProperties(referenced, referencedResource);
	    array[i] = referencedResource;
	}
	RDFList list = resource.getModel().createList(array);
	resource.addProperty(property, list);
    }

    protected void addArray(
	Resource resource, Property property, JSONArray jsonArray)
	throws JSONException, RDFConverterException {

	LOG.log(DEBUG, format("addArray({0},{1},{2})", resource, property, 
			      jsonArray));
	for (int i = 0; i < jsonArray.length(); i++) {
	    Object object = jsonArray.get(i);
	    if (object instanceof JSONObject) {
		addObject((JSONObject)object, resource, property);
	    } else if (object instanceof JSONArray) {
		// Nested arrays
		throw new RDFConverterException("Cannot nest arrays");
	    } else {
		addLiteral(resource, property, object);
	    }
	}
    }

    /**
     * Returns the type of the object, if this can be determined.
     * By default, returns a resource named by the @type element.
     */
    protected Resource getClass(JSONObject object) throws JSONException {
	LOG.log(DEBUG, format("getClass({0})", object));
	String typeURI = getType(object);
	if (typeURI == null) return null;
	return model.createResource(typeURI);
    }

    /**
     * Returns the type associated with this JSONObject
     */
    protected String getType(JSONObject object) throws JSONException {
	LOG.log(DEBUG, format("getType({0})", object));
	// Take fully qualified URI or known prefix
	if (!object.has(TYPE))
	    return null;
	String type = object.getString(TYPE);
	// Only values containing ":" are expanded. An unknown prefix leaves the string unchanged, so
	// "dc:Article" becomes a full URI only if "dc" is registered.
	if (type.indexOf(":") != -1) {
	    type = model.expandPrefix(type);
	}
	LOG.log(DEBUG, format("returning type {0}", type));
	return type;
    }

    @SuppressWarnings("unchecked")
    protected Model createEmptyModel() {
	LOG.log(DEBUG, "createEmptyModel()");
	return ModelFactory.createDefaultModel();
    }

    protected Property getProperty(String key) {
	LOG.log(DEBUG, format("getProperty({0})", key));
	// A key with no registered prefix is used unchanged as the property URI.
	String uri = model.expandPrefix(key);
	return model.createProperty(uri);
    }

    ///////////////////////////////////////////////////////////
    // Private methods /////////////////////////////////////////
    ///////////////////////////////////////////////////////////

    private boolean isResourceList(JSONObject object)
	throws JSONException {

	LOG.log(DEBUG, format("isResourceList({0})", object));
	if (object.has(TYPE)) {
	    String type = object.getString(TYPE);
	    // Compares the raw @type, so only the exact text "rdf:List" qualifies, not the full RDF
	    // URI.
	    if (type.equals("rdf:List")) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Recognizes XML and xsd
     */
    private boolean isSpecialLiteral(JSONObject object)
	throws JSONException {

	LOG.log(DEBUG, format("isSpecialLiteral({0})", object));
	if (object.has(TYPE)) {
	    // Also compares the raw @type, so a full XSD URI or an rdf:XMLLiteral written with another
	    // prefix is treated as a nested resource.
	    String type = object.getString(TYPE);
	    if (type.startsWith("xsd:")) {
		return true;
	    }
	    if (type.equals("rdf:XMLLiteral")) {
		return true;
	    }
	}
	return false;
    }

    private boolean shouldIgnore(String key) {
	LOG.log(DEBUG, format("shouldIgnore({0})", key));
	return key.startsWith("@");
    }

    /**
     * Assumes that the first object in @contents is
     * the primary object for the purposes of assigning
     * identifiers.
     */
    @SuppressWarnings("unchecked")
    public String getIdentifierForPrimaryObject(JSONObject object)
	throws JSONException, RDFConverterException {

	LOG.log(DEBUG, format("getIdentifierForPrimaryObject({0})", object));
	if (!object.has(CONTENTS)) {
	    throw new RDFConverterException("No content");
	}
	JSONArray contents = object.getJSONArray(CONTENTS);
	// The first element is taken as the primary object. An empty @contents array makes this throw
	// JSONException.
	JSONObject item = contents.getJSONObject(0);
	// Checked here so that the exception carries the item.
	if (!item.has(ID)) {
	    throw new RDFConverterException(item, "Item is missing required @id");
	}
	return getIdentifier(item, false);
    }

    /**
     * Returns this model
     */
    protected Model getModel() {
	return model;
    }

    /**
     * Returns the base URI for this converter
     */
    protected String getBaseURI() {
	return baseURI;
    }
}
