/*
 * Builds dynamic collection lenses from a lens configuration resource. It chooses a
 * result-ordering variant when resultType is set and otherwise a plain DynamicCollectionLens. The
 * nested Caching and NoCaching classes fix the caching flag passed to the superclass.
 */
package com.lanbevio.facet.lens.sparql;

import com.hp.hpl.jena.assembler.exceptions.AssemblerException;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.lanbevio.facet.lens.Lens;
import com.lanbevio.facet.vocabulary.LENS;

/**
 * Assembles a SPARQL query into a SELECT SPARQL query based lens.
 *
 */
public class DynamicCollectionLensAssembler extends SparqlLensAssembler {

    // -/- Constructors -/-

    public DynamicCollectionLensAssembler() {
    }

    public DynamicCollectionLensAssembler(boolean caching) {
        super(caching);
    }

    // -/- Public Methods -/-

    @Override
    protected Resource getType() {
        return LENS.DYNAMIC_COLLECTION_LENS;
    }

    @Override
    public Lens createLens(Resource resource,String lensId) {
        // Get the property where the collection will be added
        Resource propertyResource=getRequiredResource(resource,LENS.COLLECTION);
        // The collection property is recreated in the configuration's own model from the URI of
        // the configured resource.
        Property property=resource.getModel().createProperty(propertyResource.getURI());

        String sparql=getQuery(resource);
        // A null query means none was configured, so no lens can be built.
        if (sparql==null)
            throw new AssemblerException(resource,"Dynamic Collection Lens missing query or sparqlQuery property");

        // When resultType is present it takes precedence and any queryResults setting is ignored;
        // a literal resultType is rejected.
        if (resource.hasProperty(LENS.RESULT_TYPE)) {
            RDFNode object=resource.getProperty(LENS.RESULT_TYPE).getObject();
            if (!object.isResource()) {
                throw new AssemblerException(resource,"Dynamic Collection Lens configured with literal value for resultType property");
            }
            Resource resultType=(Resource)object;
            return new ResultOrderingDynamicCollectionLens(lensId,property,sparql,resultType);
        }
        else {
            // Without queryResults the flag stays false; a non-literal value is rejected.
            boolean queryResults=false;
            if (resource.hasProperty(LENS.QUERY_RESULTS)) {
                RDFNode object=resource.getProperty(LENS.QUERY_RESULTS).getObject();
                if (!object.isLiteral()) {
                    throw new AssemblerException(resource,"Dynamic Collection Lens configured with incorrect value for queryResults property");
                }
                Literal literal=(Literal)object;
                queryResults=literal.getBoolean();
            }
            // The flag is inverted: queryResults true passes applyQueryToDefaultModel false, and
            // the default false passes true.
            return new DynamicCollectionLens(lensId,property,sparql,!queryResults);
        }
    }

    public static class Caching extends DynamicCollectionLensAssembler {
        public Caching() {
            super(true);
        }
    }

    public static class NoCaching extends DynamicCollectionLensAssembler {
        public NoCaching() {
            super(false);
        }
    }
}
