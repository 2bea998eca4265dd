/*
 * Flattens the statements about one RDF resource into a ContentItem's property map. Each statement
 * goes to StatementMapper in list, collection or plain mode. Items are cached per URI for the life
 * of the serializer instance, so each resource is flattened once. Blank nodes are flattened into
 * plain maps and are not cached. The optional property-mapping model and URI-to-key map come from
 * DefaultModelSerializerFactory and decide which mapper StatementMapper uses.
 */
package com.lanbevio.facet.serializer;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.RDF;
import com.lanbevio.facet.content.ContentItem;
import com.lanbevio.facet.content.ContentItemImpl;
import com.lanbevio.facet.content.IdentifierUtils;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class DefaultModelSerializer implements ModelSerializer {

    private static final Logger LOG = Logger.getLogger(DefaultModelSerializer.class);

    private StatementMapper statementMapper;
    /**
     * A per-instance cache keyed by resource URI. It only grows, and later serialize calls for the
     * same URI return the stored item even when a different model is passed.
     */
    private Map<String, ContentItemImpl> contentItems;
    /**
     * Stays null until setBaseURI is called. It is read when an item is created, so it must be set
     * before the first serialize call for a URI.
     */
    private String baseURI;
    /**
     * Null for the no-argument constructor, so getPropertyMappings returns null in that case.
     */
    private Model propertyMappings;

    public DefaultModelSerializer() {
        // Passes itself to the StatementMapper and leaves the choice of property mapper to
        // StatementMapper's one-argument constructor.
        this.statementMapper = new StatementMapper(this);
        this.contentItems = new HashMap<String, ContentItemImpl>();
    }
    
    public DefaultModelSerializer(Model propertyMappings, Map<String, String> mappings) {
        // With configured mappings, the mapper looks up the URI-to-key map first and falls back to
        // prefix-derived keys.
        this.statementMapper = new StatementMapper(new ConfigurablePropertyMapper(mappings), this);
        this.contentItems = new HashMap<String, ContentItemImpl>();
        this.propertyMappings = propertyMappings;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.lanbevio.facet.serializer.ModelSerializer#setBaseURI(java.lang.
     * String)
     */
    public void setBaseURI(String baseURI) {
        this.baseURI = baseURI;
    }

    public Model getPropertyMappings() {
        return propertyMappings;
    }
    
    /**
     * @see com.lanbevio.facet.serializer.ModelSerializer#serialize(com.hp.hpl.jena.rdf.model.Model, java.lang.String)
     */
    public ContentItem serialize(Model model, String identifier) {
        final Resource resource = model.getResource(identifier);
        return serialize(model, resource);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.lanbevio.facet.serializer.ModelSerializer#serialize(com.hp.hpl.jena
     * .rdf.model.Model, com.hp.hpl.jena.rdf.model.Resource)
     */
    public ContentItem serialize(Model model, Resource resource) {

        // A cache hit returns the earlier item without reading the model again.
        ContentItemImpl item = getContentItem(resource.getURI());
        if (item != null) {
            return item;
        }
        // The item is registered before population, so a serialize call for the same URI during
        // population gets this same item back instead of starting again.
        item = createContentItem(resource.getURI());
        populateContentItem(item, resource);
        LOG.log(Level.DEBUG, MessageFormat.format("Serialized {0} to these properties: {1}", resource.getURI(),
                item.getProperties()));
        return item;
    }

    public Map<String, Object> serializeBlankNode(Model model, Resource resource) {
        Map<String, Object> node = new HashMap<String, Object>();
        // Statements are listed from the resource's own model, so the model argument is not used
        // to find them.
        StmtIterator iterator = resource.getModel().listStatements(resource, null, (RDFNode)null);
        while (iterator.hasNext()) {
            Statement statement = iterator.nextStatement();
            mapStatementToItem(node, statement);
        }
        return node;
    }
    
    private void populateContentItem(ContentItemImpl item, Resource resource) {
        StmtIterator iterator = resource.getModel().listStatements(resource, null, (RDFNode)null);
        while (iterator.hasNext()) {
            Statement statement = iterator.nextStatement();
            mapStatementToItem(item.getProperties(), statement);
        }        
    }
    
    private void mapStatementToItem(Map<String, Object> properties, Statement statement) {
        // The list test runs before the collection test. A node that has rdf:first is handled as a
        // list even if it is also typed Seq, Alt or Bag.
        if (isObjectOfStatementAList(statement)) {
            statementMapper.populateMapFromList(properties, statement);
        } else if (isObjectOfStatementACollection(statement)) {
            statementMapper.populateMapFromCollection(properties, statement);
        } else {
            // Literals and other resources fall through to plain single-statement mapping.
            statementMapper.populateMap(properties, statement);
        }
    }

    private ContentItemImpl getContentItem(String identifier) {
        return contentItems.get(identifier);
    }

    private ContentItemImpl createContentItem(String identifier) {
        ContentItemImpl item = new ContentItemImpl(identifier, getWebId(identifier));
        contentItems.put(identifier, item);
        return item;
    }

    private String getWebId(String identifier) {
        return IdentifierUtils.getWebId(identifier, baseURI);
    }

    /**
     * Returns true if the object of the statement is a Resource of type Bag, Alt or Seq.
     */
    private boolean isObjectOfStatementACollection(Statement statement) {
        RDFNode object = statement.getObject();
        if (!object.isResource()) {
            return false;
        }
        Resource r = (Resource) object;
        // Only these three container types count. Other typed resources are handled as plain
        // values.
        if (r.hasProperty(RDF.type, RDF.Seq) || r.hasProperty(RDF.type, RDF.Alt) || r.hasProperty(RDF.type, RDF.Bag)) {
            return true;
        }
        return false;
    }

    /**
     * Returns true if the object of the statement is an RDF list node (has rdf:first).
     */
    private boolean isObjectOfStatementAList(Statement statement) {
        RDFNode object = statement.getObject();
        if (!object.isResource()) {
            return false;
        }
        Resource r = (Resource) object;
        // Only the head node is tested for rdf:first. The empty list rdf:nil has no rdf:first, so
        // it is handled as a plain value.
        if (r.hasProperty(RDF.first)) {
            return true;
        }
        return false;
    }
}
