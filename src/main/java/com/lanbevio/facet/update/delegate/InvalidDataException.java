package com.lanbevio.facet.update.delegate;
/**
 * Thrown when submitted data cannot be turned into an update, either for a reason given in the
 * message or because parsing or conversion failed.
 */
public class InvalidDataException extends Exception {
    private static final long serialVersionUID = 1L;
    public InvalidDataException(String message) {
        super(message);
    }
    public InvalidDataException(Throwable cause) {
        super(cause);
    }
}
