/*
 * Turns an identifier under a base URI into a relative path, and returns other identifiers
 * unchanged.
 */
package com.lanbevio.facet.content;

/**
 * Utility class for handling identifiers (URLs etc)
 *
 *
 */
public class IdentifierUtils
{
    public static String getWebId(String identifier, String baseURI)
    {
        if (identifier == null || baseURI == null)
        {
            throw new IllegalArgumentException(((identifier == null) ? "identifier" : "baseURI")
                    + " cannot be null");
        }
        if (identifier.startsWith(baseURI))
        {
            String suffix = identifier.substring(baseURI.length());
            // Ensures a leading slash. Base "ex:a" with identifier "ex:ab" gives "/b", and
            // identifier "ex:a/b" also gives "/b".
            if (!suffix.startsWith("/"))
            {
                suffix = "/" + suffix;
            }
            return suffix;
        }
        return identifier;
    }
}
