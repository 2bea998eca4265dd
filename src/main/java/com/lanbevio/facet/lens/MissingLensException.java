package com.lanbevio.facet.lens;

/**
 * Thrown when a lens is required but not found in the ontology.
 *
 */
public class MissingLensException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Checked, unlike InvalidLensException, so callers must catch or declare it.
     */
    public MissingLensException(String message) {
	super(message);
    }
    
}
