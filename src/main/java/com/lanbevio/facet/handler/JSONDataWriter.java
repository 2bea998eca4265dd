package com.lanbevio.facet.handler;

import com.lanbevio.facet.content.ContentItem;
import com.lanbevio.servlet.HandlerRequest;
import com.lanbevio.servlet.WriterTarget;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WriterTarget.Writer implementation to output the content items properties as
 * JSON. Provides a static method to help with validating whether
 * JSON data has been requested and extracts the output from the passed in content
 * item.
 */
public class JSONDataWriter implements WriterTarget.Writer {

    // Constants
    private static final String FORMAT = "format";
    private static final String JSON_MIMETYPE = "application/json";

    // Private variables
    private ContentItem item;
    private String baseURI;

    /**
     * Sets up the class, requiring the object construuted to output.
     *
     * @param item item we are outputting
     * @param baseURI the current baseURI for the site
     */
    public JSONDataWriter(ContentItem item, String baseURI) {
        this.item = item;
        this.baseURI = baseURI;
    }

    /**
     * Is the output required in JSON format?
     *
     * @param request the request being processed.
     * @return true if the request requires JSON format, false otherwise.
     */
    public static boolean shouldWriteAsJSON(HandlerRequest request) {
        // grab the format field
        String format = request.getParameter(FORMAT);

        // no format equals no JSON
        if (format == null) {
            return false;
        }

        // check for the JSON format
        return "json".equals(format.toLowerCase());
    }

    /**
     * Writes the JSON to the PrinWriter. <p>If there is any problem generating
     * the JSON then a ServletException is thrown.</p>
     *
     * @param out PrinWriter to output the JSON to.
     * @throws ServletException on error.
     */
    @Override
    public void write(PrintWriter out) throws ServletException {
        try {
            // Convert out out to a JSONObject
            JSONObject json = convertContentItem(item);

            // write it out
            out.write(json.toString(3));
        } catch (JSONException e) {
            // wrap  the exception in a ServletException and rethrow it
            throw new ServletException(e);
        }
    }

    /**
     * Gets the Content type of this output
     *
     * @return The content type of this output target
     */
    @Override
    public String getContentType() {
        return JSON_MIMETYPE;
    }

    /* ---------------------------------------------------------------------/
		// Below here are all the conversion methods.
	/---------------------------------------------------------------------*/
    /**
     * Actually does the conversion of the ContentItem.
     *
     * @param toConvert ContentItem we are converting to a JSONObject
     * @return The JSONObject representinng toConvert
     * @throws JSONException on error during conversion
     */
    private JSONObject convertContentItem(ContentItem toConvert) throws JSONException {
        JSONObject json = new JSONObject();

        // org.json drops a key whose value is null, so a null label produces no "label" entry.
        json.put("label", toConvert.getLabel());
        json.put("properties", getProperties(toConvert));

        return json;
    }

    /**
     * Extracts and converts the properties of a content item.
     *
     * @param toConvert the ContentItem from which we are extracting the
     * properties.
     * @return a JSONObject containg the properties.
     * @throws JSONException on error during conversion
     */
    private JSONObject getProperties(ContentItem toConvert) throws JSONException {
        Map properties = toConvert.getProperties();
        JSONObject json = new JSONObject();

        return convert(properties, json);
    }

    /**
     * Coordinator of the conversion process for the ContentItems properties Map
     *
     * @param properties the properties Map we are processing
     * @param json the JSONObject that we want the converted Map to be added to
     * @return the JSONObject containing converted Map
     * @throws JSONException on error
     */
    private JSONObject convert(Map properties, JSONObject json) throws JSONException {
        Iterator iter = properties.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            // Keys are written via toString(). A null value removes the key rather than writing a
            // JSON null.
            json.put(entry.getKey().toString(), convertObject(entry.getValue()));
        }

        return json;
    }

    /**
     * Coordinator of the conversion for a List
     *
     * @param list the List we are converting to a JSONArray object
     * @return the converted JSONArray
     * @throws JSONException
     */
    private JSONArray convert(List list) throws JSONException {
        JSONArray array = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            array.put(convertObject(list.get(i)));
        }

        return array;
    }

    /**
     * Works out how to convert the Object passed in
     *
     * @param object the object we are working with.
     * @return the converted Object
     * @throws JSONException
     */
    private Object convertObject(Object object) throws JSONException {
        // null needs to be null
        if (object == null) {
            // Within a list this keeps the element's position. In a map the key is dropped by
            // JSONObject.put.
            return null;
        }

        // are we a Map?
        if (object instanceof Map) {
            // convert the Map to a JSONObject
            JSONObject json = new JSONObject();
            return convert((Map) object, json);
        }

        // are we a List?
        if (object instanceof List) {
            return convert((List) object);
        }

        // are we a ContentItem (favourite!)
        if (object instanceof ContentItem) {
            // Nested content items are expanded in full (label and properties) with no depth
            // limit.
            return convertContentItem((ContentItem) object);
        }

        // anything else is written as its string form
        return object.toString();
    }
}
