/*
 * Turns an RDF property, plus the value it points to, into flat map keys.
 */
package com.lanbevio.facet.serializer;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;

import java.util.Set;

interface PropertyMapper {
    String mapToKey(Property property, RDFNode value);
    Set<String> mapToKeys(Property property, RDFNode value);
    /**
     * showEnKey decides whether an English-tagged literal gets an _en suffix or keeps the bare
     * key.
     */
    String mapToKey(Property property, RDFNode value, boolean showEnKey);
    Set<String> mapToKeys(Property property, RDFNode value, boolean showEnKey);
}
