/*
 * Declares the property-level edits that a delegate must support on a content item named by its
 * id: setting a literal or an association, appending to a list, and replacing a list from strings
 * or from Identifiable objects. Every method can report the item as gone, moved or not found, or
 * can throw a general ContentModificationException. AbstractPropertyUpdateHandler turns each of
 * these into its own outcome.
 */
package com.lanbevio.facet.update.delegate;

import com.lanbevio.facet.content.Identifiable;
import com.lanbevio.facet.lifecycle.ContentGoneException;
import com.lanbevio.facet.lifecycle.ContentMovedException;
import com.lanbevio.facet.lifecycle.ContentNotFoundException;
import com.lanbevio.util.ejb.Delegate;

import java.util.List;

public interface PropertyModificationDelegate extends Delegate {

    public void updateLiteral(final String contentItemId, final String propertyName, final String value)
        throws ContentModificationException, ContentGoneException, ContentMovedException, ContentNotFoundException;

    /**
     * Takes the same single string value as updateLiteral; the difference between a literal and an
     * association is left to the implementation.
     */
    public void updateAssociation(final String contentItemId, final String propertyName, final String value)
        throws ContentModificationException, ContentGoneException, ContentMovedException, ContentNotFoundException;
    
    public void appendToList(final String contentItemId, final String propertyName, final String value)
        throws ContentModificationException, ContentGoneException, ContentMovedException, ContentNotFoundException;

    /**
     * Same as the three-argument form, with a reference property added.
     */
    public void appendToList(String contentItemId, String propertyName, String value, String referenceProperty) 
        throws ContentModificationException, ContentGoneException, ContentMovedException, ContentNotFoundException;

    /**
     * Takes the whole list of string values in one call, unlike appendToList, which adds one value
     * at a time.
     */
    public void updateList(final String contentItemId, final String propertyName, final List<String> values)
        throws ContentModificationException, ContentGoneException, ContentMovedException, ContentNotFoundException;

    /**
     * Takes Identifiable objects instead of plain strings.
     */
    public void updateListWithIdentifable(final String contentItemId, final String propertyName, final List<Identifiable> value)
        throws ContentModificationException, ContentGoneException, ContentMovedException, ContentNotFoundException;

}
