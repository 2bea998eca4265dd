/*
 * Checked exception that carries the identifier of the content it concerns, along with an optional
 * message and cause, read back through getId.
 */
package com.lanbevio.facet.content;

public class ContentException extends Exception
{
    private static final long serialVersionUID = 1L;
    /**
     * May be null; each constructor stores whatever identifier it is given.
     */
    private String identifier;

    public ContentException(String identifier)
    {
        this.identifier = identifier;
    }

    public ContentException(String identifier, String message)
    {
        super(message);
        this.identifier = identifier;
    }

    public ContentException(String identifier, String message, Throwable cause)
    {
        super(message, cause);
        this.identifier = identifier;
    }

    public String getId()
    {
        return identifier;
    }

}
