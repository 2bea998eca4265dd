/*
 * Pairs a Jena model holding parsed update data with the id of the item it concerns; it has no
 * setters and is passed from request factories to delegates.
 */
package com.lanbevio.facet.update.delegate;

import com.hp.hpl.jena.rdf.model.Model;

public class UpdateRequest {

    private Model model;
    private String itemId;

    public UpdateRequest(Model model, String itemId) {
        this.model = model;
        this.itemId = itemId;
    }

    public Model getModel() {
        return model;
    }

    public String getItemId() {
        return itemId;
    }

}
