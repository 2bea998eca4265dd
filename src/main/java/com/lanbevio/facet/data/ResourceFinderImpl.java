/*
 * Returns the URI of a subject in a Jena model that has a given property with a given value. It
 * tries the value as a literal first, then, for http values, as a resource.
 */
package com.lanbevio.facet.data;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;

/**
 * Basic implementation which reads the data from a jena model
 */
public class ResourceFinderImpl implements ResourceFinder
{

    private Model model;

    public ResourceFinderImpl(Model model)
    {
        this.model = model;
        // A null model is rejected here, so find can use the field without checking it.
        if (model == null)
        {
            throw new IllegalArgumentException("Model cannot be null");
        }
    }

    public String find(String propertyName, String value)
    {
        Property p = model.createProperty(propertyName);

        ResIterator resources = model.listSubjectsWithProperty(p, value);
        if (resources.hasNext())
        {
            // Only the first match is returned. A blank-node subject yields null here.
            return resources.nextResource().getURI();
        }

        // The value may also be a resource URI rather than a literal
        if (value.startsWith("http://"))
        {
            Resource resource = model.getResource(value);
            resources = model.listSubjectsWithProperty(p, resource);
            if (resources.hasNext())
            {
                return resources.nextResource().getURI();
            }
        }

        return null;
    }

}
