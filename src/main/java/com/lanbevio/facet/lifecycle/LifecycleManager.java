/*
 * Contract for checking a resource's lifecycle state in a model. A call that returns normally
 * means none of the three conditions applied.
 */
package com.lanbevio.facet.lifecycle;

import com.hp.hpl.jena.rdf.model.Model;

public interface LifecycleManager {
    public void apply(Model model, String identifier) throws ContentNotFoundException, ContentGoneException, ContentMovedException;
}
