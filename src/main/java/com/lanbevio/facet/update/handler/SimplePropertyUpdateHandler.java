/*
 * Applies one property change to one object, driven entirely by request parameters.
 * validateRequest insists that type, property and value are present. performUpdate then picks a
 * delegate call by the type: a literal update, an association update, or an append to a list,
 * optionally placed by a reference property. handleAfterUpdate answers an AJAX request by echoing
 * the submitted value as plain text and leaves other requests to the superclass. Every parameter
 * read goes through the small getters, so overriding one changes what validation, the update and
 * the response each see.
 */
package com.lanbevio.facet.update.handler;

import com.lanbevio.facet.lifecycle.ContentGoneException;
import com.lanbevio.facet.lifecycle.ContentMovedException;
import com.lanbevio.facet.lifecycle.ContentNotFoundException;
import com.lanbevio.facet.update.delegate.ContentModificationException;
import com.lanbevio.facet.update.delegate.PropertyModificationDelegate;
import com.lanbevio.servlet.HandlerException;
import com.lanbevio.servlet.HandlerRequest;
import com.lanbevio.servlet.HandlerResponse;
import com.lanbevio.servlet.HandlerRuntimeException;
import com.lanbevio.servlet.Target;
import com.lanbevio.servlet.WriterTarget;

import java.io.PrintWriter;
import java.util.logging.Level;

import javax.servlet.ServletException;

/**
 * An update hander capable of editing the property of a single object
 * which is specified directly according to property data sent in the request.
 *
 */
public class SimplePropertyUpdateHandler extends AbstractPropertyUpdateHandler {
    
    /**
     * Names of the request parameters this handler reads.
     */
    public static final String PROPERTY = "property";
    public static final String VALUE    = "value";
    public static final String TYPE     = "type";
    public static final String REFERENCE_PROPERTY = "referenceProperty";

    /**
     * Accepted values of the type parameter. Matching is exact and case-sensitive, so, for
     * example, literal in lower case is rejected as unknown.
     */
    private static final String TYPE_APPEND      = "APPEND";
    private static final String TYPE_ASSOCIATION = "ASSOCIATION";
    private static final String TYPE_LITERAL     = "LITERAL";
    
    protected void performUpdate( HandlerRequest request, HandlerResponse response, String identifier, PropertyModificationDelegate delegate ) throws ContentModificationException, ContentGoneException, ContentMovedException, ContentNotFoundException {
        
        String type     = getType( request );
        String property = getProperty( request );
        String value    = getValue( request );

        getLogger().log( Level.FINEST, "Performing update ({0}), setting {1} property to be {2} on {3}", new Object[]{ type, property, value, identifier });
        
        if ( TYPE_LITERAL.equals( type ) ) {
            
            delegate.updateLiteral( identifier, property, value );
            
        } else if ( TYPE_ASSOCIATION.equals( type ) ) {
            
            delegate.updateAssociation( identifier, property, value );
            
        } else if ( TYPE_APPEND.equals( type ) ) {
            
            String referenceProperty = getReferenceProperty( request );
            
            getLogger().log( Level.FINEST, "Type is {0}, reference property will be ({1}) ", new Object[]{ type, referenceProperty });
            
            // An empty referenceProperty counts as absent, so the three-argument appendToList is
            // used for both a missing and an empty parameter.
            if ( ( referenceProperty != null ) && !"".equals( referenceProperty ) ) {
                delegate.appendToList( identifier, property, value, referenceProperty );            
            } else {
                delegate.appendToList( identifier, property, value );
            }
            
        } else {
            
            // Validation only checks that type is present, so an unrecognised value first surfaces
            // here, as an unchecked exception.
            throw new HandlerRuntimeException( this, "Unknown type of property update: "+type );
            
        }
            
    }
    
    protected Target handleAfterUpdate( String identifier, HandlerRequest request, HandlerResponse response ) {
        
        // Declared final so the anonymous Writer below can capture it; the response body is
        // exactly the submitted value.
        final String value = getValue( request );
        
        if ( isAJAXRequest( request ) ) {
            getLogger().log( Level.FINEST, "Returning response to AJAX request ({0})", value );
            return new WriterTarget( new WriterTarget.Writer() {
                 public String getContentType() {
                     return "text/plain";
                 }
                 public void write( PrintWriter out ) throws ServletException {
                     out.write( value );
                 }               
            });
        } else {
            // Non-AJAX requests get whatever target the superclass produces for the updated
            // identifier.
            return super.handleAfterUpdate(identifier,request,response);
        }
        
    }
    
    protected String getValue( HandlerRequest request ) {
        return request.getParameter( VALUE );
    }
    
    protected String getProperty( HandlerRequest request ) {
        return request.getParameter( PROPERTY );
    }
    
    protected String getType( HandlerRequest request ) {
        return request.getParameter( TYPE );
    }

    protected String getReferenceProperty( HandlerRequest request ) {
        return request.getParameter( REFERENCE_PROPERTY );
    } 
    
    protected void validateRequest( HandlerRequest request ) throws HandlerException {
        
        super.validateRequest(request);
        
        // Only null is rejected; empty strings for type, property or value pass these checks.
        if ( getType( request ) == null ) {
            throw new HandlerException( this, "Type of update must be specified" );
        }
        
        if ( getProperty( request ) == null ) {
            throw new HandlerException( this, "Property being updated must be specified" );
        }
        
        if ( getValue( request ) == null ) {
            throw new HandlerException( this, "Value being updated must be specified ") ;
        }
        
    }
    
}
