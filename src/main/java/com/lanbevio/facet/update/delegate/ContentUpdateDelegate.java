package com.lanbevio.facet.update.delegate;

import com.lanbevio.facet.content.Identifiable;
import com.lanbevio.facet.lens.MissingLensException;
import com.lanbevio.facet.lifecycle.ContentGoneException;
import com.lanbevio.facet.lifecycle.ContentMovedException;
import com.lanbevio.facet.lifecycle.ContentNotFoundException;
import com.lanbevio.util.ejb.Delegate;

import java.util.Map;

/**
 * Updates and deletes content in a model.
 */
public interface ContentUpdateDelegate extends Delegate {

    /**
     * Updates the specified content with the data provided.
     * 
     * @param identifier
     *            the identifier.
     * @param lens
     *            the lens.
     * @param updateRequest
     *            the update request.
     * @throws ContentModificationException thrown when anything is wrong with updation.
     * @throws InvalidDataException thrown when data is invalid for update.
     * @throws ContentGoneException thrown when content is gone. 
     * @throws ContentMovedException thrown when content is moved.
     * @throws ContentNotFoundException thrown when content is not available.
     * @throws MissingLensException thrown if required lens is missing.
     */
    void update(String identifier, String lens, UpdateRequest updateRequest)
            throws ContentModificationException, InvalidDataException,
            ContentGoneException, ContentMovedException,
            ContentNotFoundException, MissingLensException;

    /**
     * Updates the specified content with the data provided.
     * 
     * @param identifier
     *            the identifier.
     * @param lens
     *            the lens.
     * @param context
     *            the context.
     * @param updateRequest
     *            the update request.
     * @throws ContentModificationException thrown when anything is wrong with updation.
     * @throws InvalidDataException thrown when data is invalid for update.
     * @throws ContentGoneException thrown when content is gone. 
     * @throws ContentMovedException thrown when content is moved.
     * @throws ContentNotFoundException thrown when content is not available.
     * @throws MissingLensException thrown if required lens is missing.
     */
    void update(String identifier, String lens, Map<String, String> context,
            UpdateRequest updateRequest) throws ContentModificationException,
            InvalidDataException,ContentGoneException,
            ContentMovedException,
            ContentNotFoundException, MissingLensException;

    /**
     * Updates the specified content with the data provided.
     * 
     * @param item
     *            the item.
     * @param lens
     *            the lens.
     * @param updateRequest
     *            the update request.
     * @throws ContentModificationException thrown when anything is wrong with updation.
     * @throws InvalidDataException thrown when data is invalid for update.
     * @throws ContentGoneException thrown when content is gone. 
     * @throws ContentMovedException thrown when content is moved.
     * @throws ContentNotFoundException thrown when content is not available.
     * @throws MissingLensException thrown if required lens is missing.
     */
    void update(Identifiable item, String lens, UpdateRequest updateRequest)
            throws ContentModificationException, InvalidDataException,
            ContentGoneException, ContentMovedException,
            ContentNotFoundException, MissingLensException;

    /**
     * Gets whether model has been modified or not.
     * 
     * @return whether model has been modified
     */
    boolean getHasModelChanged();
    
    /**
     * Delete content from model.
     * @param identifier the item id.
     * @param lens the lens
     * @param ctx the context
     * @throws MissingLensException the lens exception
     * @throws ContentNotFoundException the content not found exception
     */
    void delete(String identifier, String lens, Map<String, String> ctx) throws MissingLensException, ContentNotFoundException;
}
