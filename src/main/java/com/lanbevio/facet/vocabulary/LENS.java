/*
 * Declares the lens vocabulary as constants: lens type resources and lens properties, each URI
 * formed by appending a local name to NS, such as NS plus Sparql for SPARQL_LENS. All are minted
 * from one private default model.
 */
package com.lanbevio.facet.vocabulary;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;

/**
 * Vocabulary definitions for the model helping describe the lenses.
 */
public class LENS
{
   /**
    * Must stay above the constants, since static initializers run in source order and each of them
    * calls this model.
    */
   private static Model m_model = ModelFactory.createDefaultModel();

   public static final String NS = "http://metastore.lanbevio.com/facet/lens/";

   /**
    * Gives the same string as NS, for callers that look up a vocabulary's namespace by method.
    */
   public static String getURI()
   {
      return NS;
   }

   /**
    * The namespace URI itself as a resource, with no local name appended.
    */
   public static final Resource NAMESPACE = m_model.createResource(NS);

   // Lens Types
   public static final Resource NULL_LENS = m_model.createResource(NS
         + "Null");
   public static final Resource SPARQL_LENS = m_model.createResource(NS
         + "Sparql");
   public static final Resource COLLECTION_LENS = m_model.createResource(NS
         + "Collection");
   public static final Resource DYNAMIC_COLLECTION_LENS = m_model
         .createResource(NS + "DynamicCollection");
   public static final Resource MULTI_LENS = m_model.createResource(NS
         + "Multi");
   /**
    * From here on the terms are properties, used as predicates in lens descriptions, while the
    * types above are resources.
    */
   public static final Property SPARQL_QUERY = m_model.createProperty(NS
         + "sparqlQuery");
   public static final Property QUERY = m_model.createProperty(NS
         + "query");
   public static final Property COLLECTION = m_model.createProperty(NS
         + "collection");
   public static final Property SUB_LENSES = m_model.createProperty(NS
         + "subLenses");
   public static final Property QUERY_RESULTS = m_model.createProperty(NS
         + "queryResults");
   public static final Property RESULT_TYPE = m_model.createProperty(NS
         + "resultType");
   public static final Property APPLIES_TO = m_model.createProperty(NS
         + "appliesTo");
   // Custom lens type
   public static final Resource CUSTOM_COLLECTION_LENS = m_model
         .createResource(NS + "CustomCollection");

   /**
    * Separate property declared after the custom lens type; as with the rest, only its URI is
    * fixed here.
    */
   public static final Property IMPL = m_model.createProperty(NS
         + "impl");

}
