package com.lanbevio.facet.lens;

import com.hp.hpl.jena.rdf.model.Model;

import java.util.Map;

/**
 * A lens copies selected statements from a source model into a results model. The three-argument
 * applyTo lets several lenses, as in MultiLens, add to one shared results model, which is also the
 * one returned.
 */
public interface Lens {

    /**
     * Returns the lens id.
     */
    public abstract String getId();

    /**
     * Applies this lens to a model and returns a new model populated according to 
     * the definition of the lens
     *
     * @param model the model to be filtered by the lens
     * @param context any contextual information needed for setting up the 
     * lens (eg the 'key' identifying the root of an ontology model for
     * filters which descend from a single root node
     *
     * @return a new model representing the filtered model
     *
     * @throws InvalidLensException if the lens is incorrectly configured
     */
    public abstract Model applyTo(Model model, Map context)
            throws InvalidLensException;

    /**
     * Applies this lens to a model, adding to an existing result and returns a new model populated according to 
     * the definition of the lens
     *
     * @param model the model to be filtered by the lens
     * @param context any contextual information needed for setting up the 
     * lens (eg the 'key' identifying the root of an ontology model for
     * filters which descend from a single root node
     * @param results used to store the new statements selected by the lens
     *
     * @return a new model representing the filtered model
     *
     * @throws InvalidLensException if the lens is incorrectly configured
     */
    public abstract Model applyTo(Model model, Map context, Model results)
            throws InvalidLensException;

}
