package com.lanbevio.facet.update.identifiers;

/**
 * A checked exception which gets thrown if something goes wrong with the
 * factory which serves out identifier assigners.
 * 
 *
 */
public class IdentifierAssignerFactoryException extends IdentifierException {

    /**
     * Fixed serial version. Changing it breaks compatibility with previously serialized instances.
     */
    private static final long serialVersionUID = 1L;
    
	public IdentifierAssignerFactoryException(String message) {
		super( message );
	}
	
	public IdentifierAssignerFactoryException(String message, Throwable cause) {
		super( message,cause );
	}
    
}
