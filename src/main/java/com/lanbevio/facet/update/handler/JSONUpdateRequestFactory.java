/*
 * Builds an UpdateRequest from JSON that a client submits. getUpdateRequest takes the raw text
 * from getSubmittedData and hands it to parseData only if it is non-empty. getSubmittedData reads
 * the request body for JSON content types and the json parameter for everything else. parseData
 * parses the text into a JSONObject, then uses an identifier-assigning converter to produce both
 * the converted RDF and the primary object's identifier for the UpdateRequest.
 */
package com.lanbevio.facet.update.handler;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.util.FileManager;
import com.lanbevio.facet.update.delegate.InvalidDataException;
import com.lanbevio.facet.update.delegate.UpdateRequest;
import com.lanbevio.facet.update.json.IdentifierAssigningRDFConverterImpl;
import com.lanbevio.facet.update.json.RDFConverter;
import com.lanbevio.facet.update.json.RDFConverterException;
import com.lanbevio.servlet.HandlerRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An implementation of UpdateRequestFactory which returns UpdateRequest object
 * based on data submitted to an endpoint in the form of JSON data.
 *
 */
public class JSONUpdateRequestFactory extends AbstractUpdateRequestFactory {

    public static final String JSON = "json";

    public JSONUpdateRequestFactory( String baseURI, Model updateConfiguration ) {
        super( baseURI, updateConfiguration );
    }

    public UpdateRequest getUpdateRequest( HandlerRequest request ) throws InvalidDataException {

        String submittedData = getSubmittedData( request );
        // A null value (no json parameter) and an empty string both count as no data, so either
        // one ends in InvalidDataException.
        if ( ( submittedData != null ) && !"".equals( submittedData ) ) {
            return parseData( submittedData );
        }

        throw new InvalidDataException( "No data in request");

    }

    protected UpdateRequest parseData( String data ) throws InvalidDataException {

        // A new converter is built on each call from the base URI and assigner factory held by the
        // superclass.
        RDFConverter converter = new IdentifierAssigningRDFConverterImpl( getBaseURI(), getIdentifierAssignerFactory() );

        try {
            JSONObject json = new JSONObject(data);
            return new UpdateRequest( converter.convert( json ), converter.getIdentifierForPrimaryObject( json ) );
        } catch ( JSONException je ) {
            // Malformed JSON and conversion failures are both reported as InvalidDataException,
            // the only checked exception this method declares.
            throw new InvalidDataException( je );
        } catch ( RDFConverterException rce ) {
            throw new InvalidDataException( rce );
        }

    }

    /**
     * Gets the data the user submitted, either from the request body (for
     * JSON content types) or from the posted parameter.
     */
    protected String getSubmittedData( HandlerRequest request ) {

        // This is a prefix match, so a content type such as application/json with a charset
        // parameter still reads the body.
        if ( ( request.getContentType() != null ) && ( request.getContentType().startsWith("application/json" ) ) ) {

            getLogger().log(Level.FINEST,"Returning data from request body");
            try {
                InputStream in = request.getInputStream();
                return FileManager.get().readWholeFileAsUTF8(in);
            } catch ( IOException e ) {
                getLogger().log(Level.SEVERE,"Unable to read data",e);
                // A read failure escapes as an unchecked exception, not as InvalidDataException.
                throw new RuntimeException("Unable to read data",e);
            }

        } else {

            getLogger().log(Level.FINEST,"Returning data from posted parameter");
            return request.getParameter( JSON );
        }

    }

}
