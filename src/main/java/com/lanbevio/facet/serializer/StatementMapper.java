/*
 * Turns a single RDF statement into entries of a string-keyed map, the keys coming from a
 * PropertyMapper applied to the predicate and object. Each object node goes through the inner
 * visitor: literals become Java values, and URIs and blank nodes are handed to the optional
 * ModelSerializer. populateMap then places the value according to flags in the serializer's
 * property-mapping model: List properties accumulate values, Splittable or Strippable XML literals
 * are split per language, and everything else is stored directly. populateMapFromCollection and
 * populateMapFromList instead read RDF containers or rdf:List chains into a single Java
 * collection, which is shared by every key.
 */
package com.lanbevio.facet.serializer;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.datatypes.TypeMapper;
import com.hp.hpl.jena.datatypes.xsd.XSDDateTime;
import com.hp.hpl.jena.datatypes.xsd.impl.XMLLiteralType;
import com.hp.hpl.jena.rdf.model.AnonId;
import com.hp.hpl.jena.rdf.model.Container;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.RDFVisitor;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Seq;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.vocabulary.RDF;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * StatementMapper extracts property and object data from statements. It is able to
 * handle containers and lists. 
 */
class StatementMapper
{
    /**
     * Language tag whose split values are also written under the second, flag-true key variant in
     * populateMap.
     */
    private static final String ENGLISH = "en";

    private PropertyMapper propertyMapper;
    /**
     * May be null; then URIs come back as plain strings, blank nodes become null and therefore are
     * never stored by populateMap, and every property-type check returns false.
     */
    private ModelSerializer modelSerializer;

    /**
     * Converts one RDF node into the Java value that is stored in the map; a fresh instance is
     * created for each node, since it holds no state.
     */
    private final class RDFVisitorImpl implements RDFVisitor
    {
        public Object visitBlank(Resource resource, AnonId id)
        {
            if (modelSerializer == null)
            {
                return null;
            }
            // Delegates to the serializer using the model the resource belongs to.
            return modelSerializer.serializeBlankNode(resource.getModel(), resource);
        }

        public Object visitURI(Resource resource, String uri)
        {
            if (modelSerializer == null)
            {
                return uri;
            }
            return modelSerializer.serialize(resource.getModel(), resource);
        }

        /**
         * Checked in order: an untyped literal gives its string, an rdf:XMLLiteral gives an
         * XMLLiteral wrapper, an xsd:dateTime gives a java.util.Date, and any other datatype is
         * re-parsed from its lexical form.
         */
        public Object visitLiteral(Literal literal)
        {
            RDFDatatype literalType = literal.getDatatype();
            if (literalType == null)
            {
                return literal.getString();
            }
            // Needs its own branch because populateMap handles XMLLiteral values specially, by
            // splitting or entity-decoding them.
            if (XMLLiteralType.theXMLLiteralType.equals(literal.getDatatype()))
            {
                return new XMLLiteral(literal);
            }
            
            Object value = literal.getValue();
            if (value instanceof XSDDateTime) {
                XSDDateTime dateTime = (XSDDateTime)value;
                // Exposes dates as java.util.Date values taken from the calendar, rather than as
                // Jena's XSDDateTime.
                value = dateTime.asCalendar().getTime();
            } else {            
                String typeUri = literal.getDatatypeURI();
                if (typeUri != null) {
                    TypeMapper typeMapper = TypeMapper.getInstance();
                    // getSafeTypeByName resolves the datatype by URI, so values of registered
                    // types are parsed into their Java form.
                    RDFDatatype type = typeMapper.getSafeTypeByName(typeUri);
                    value = type.parse(literal.getLexicalForm());
                }
            }
            return value;
        }
        
    }

    /**
     * Constructs a new StatementMapper instance.
     */
    public StatementMapper()
    {
        // With no serializer, nodes are left unexpanded and no property is treated as List,
        // Splittable or Strippable.
        this(new PropertyMapperImpl(), null);
    }

    /**
     * Constructs a new StatementMapper instance.
     * @param serializer The ModelSerializer to use. 
     */
    public StatementMapper(ModelSerializer serializer)
    {
        this(new PropertyMapperImpl(), serializer);
    }

    protected StatementMapper(PropertyMapper propertyMapper)
    {
        this(propertyMapper, null);
    }

    /**
     * Constructs a new StatementMapper instance.
     * @param propertyMapper The PropertyMapper to use.
     * @param serializer The ModelSerializer to use.
     */
    public StatementMapper(PropertyMapper propertyMapper, ModelSerializer serializer)
    {
        this.propertyMapper = propertyMapper;
        this.modelSerializer = serializer;
    }

    /**
     * Populates the map with property values from the specified Statement.
     * @param map The map to populate.
     * @param s The statement to use.
     * @return The populated Map
     */
    public Map<String,Object> populateMap(Map<String,Object> map, Statement s)
    {
        RDFNode object = s.getObject();
        Property predicate = s.getPredicate();

        // An empty key set means the statement is ignored and the map is returned unchanged.
        Set<String> keys = propertyMapper.mapToKeys(s.getPredicate(), object);
        // The flag-true keys are stored only on the final plain-value branch; list and XML-literal
        // values never use them.
        Set<String> enKeys = propertyMapper.mapToKeys(s.getPredicate(), object, true);

        if (!keys.isEmpty())
        {
            @SuppressWarnings("unchecked")
            Object value = object.visitWith(new RDFVisitorImpl());

            if (value != null)
            {
                // A List property gathers repeated statements into one ArrayList that is shared by
                // all its keys, so adding through the first key updates every key. Example: two
                // statements with values "a" and "b" under keys {k1,k2} leave both k1 and k2
                // pointing at the list [a, b].
                if (isListProperty(predicate))
                {
                    // The first key in the set's iteration order serves as the marker for whether
                    // the list exists yet.
                    String key = keys.iterator().next();
                    if (!map.containsKey(key))
                    {
                        List<Object> list = new ArrayList<Object>(2);
                        list.add(value);
                        for (String k : keys)
                        {
                            map.put(k, list);
                        }
                    }
                    else
                    {
                        @SuppressWarnings("unchecked")
                        List<Object> list = (List<Object>)map.get(key);
                        list.add(value);
                    }
                }
                else if (value instanceof XMLLiteral)
                {
                    XMLLiteral xmlLiteral = (XMLLiteral)value;
                    // Splitting gives one entry per xml:lang value, stored under a
                    // language-modified form of each key.
                    if (isSplittableProperty(predicate))
                    {
                        Map literalMap = xmlLiteral.split();
                        // split returns null when parsing fails, and in that case nothing is
                        // stored for this statement.
                        if (literalMap != null)
                        {
                            Iterator iter = literalMap.entrySet().iterator();
                            while (iter.hasNext())
                            {
                                Map.Entry entry = (Map.Entry)iter.next();
                                String language = (String)entry.getKey();
                                String stringValue = (String)entry.getValue();
                                if (isStrippableProperty(predicate))
                                {
                                    stringValue = stripXhtml(stringValue);
                                }
                                for (String k : keys)
                                {
                                    String newKey = PropertyMapperImpl.modifyKeyForLanguage(k, language, false);
                                    map.put(newKey, stringValue);
                                    // English values are stored a second time under the flag-true
                                    // form of the key.
                                    if (ENGLISH.equals(language))
                                    {
                                        map.put(PropertyMapperImpl.modifyKeyForLanguage(k, language, true), stringValue);
                                    }
                                }

                            }
                        }
                    }
                    else
                    {
                        // Entities are decoded once per pattern. &amp; is handled after &lt; and
                        // &gt;, so "&amp;lt;" becomes "&lt;", not "<".
                        if (xmlLiteral.getValue() instanceof String)
                        {
                            String stringValue = (String)xmlLiteral.getValue();
                            stringValue = stringValue.replaceAll("&lt;", "<");
                            stringValue = stringValue.replaceAll("&gt;", ">");
                            stringValue = stringValue.replaceAll("&amp;", "&");
                            stringValue = stringValue.replaceAll("&quot;", "\"");
                            stringValue = stringValue.replaceAll("&apos;", "'");
                            for (String k : keys)
                            {
                                map.put(k, stringValue);
                            }
                        }
                        else
                        {
                            // A non-string value is stored exactly as wrapped, without decoding.
                            Object o = xmlLiteral.getValue();
                            for (String k : keys)
                            {
                                map.put(k, o);
                            }
                        }
                    }

                }
                else
                {
                    // Plain values, whether URIs, serialized nodes or parsed literals, overwrite
                    // any earlier value under each key and each flag-true key.
                    for (String k : keys)
                    {
                        map.put(k, value);
                    }
                    for (String k : enKeys)
                    {
                        map.put(k, value);
                    }
                }
            }
        }

        return map;
    }

    /**
     * Removes xhtml:span opening and closing tags, attributes included, but keeps their inner
     * text, then trims. Example: "<xhtml:span class='x'>Hi</xhtml:span> " becomes "Hi".
     */
    private String stripXhtml(String input)
    {
        input = input.replaceAll("<xhtml:span.*?>", "");
        input = input.replaceAll("</xhtml:span.*?>", "");
        input = input.trim();
        return input;
    }

    private boolean isListProperty(Property p)
    {
        return isPropertyOfType(p, PROPERTY.List);
    }

    /**
     * A Strippable property counts as splittable too, so stripping is only ever applied to split
     * values.
     */
    private boolean isSplittableProperty(Property p)
    {
        return isPropertyOfType(p, PROPERTY.Splittable) || isPropertyOfType(p, PROPERTY.Strippable);
    }

    private boolean isStrippableProperty(Property p)
    {
        return isPropertyOfType(p, PROPERTY.Strippable);
    }

    /**
     * Checks whether the mapping model asserts the triple (p rdf:type r), and treats a missing
     * serializer or missing mappings as false.
     */
    private boolean isPropertyOfType(Property p, Resource r)
    {
        if (modelSerializer == null)
        {
            return false;
        }
        Model propertyMappings = modelSerializer.getPropertyMappings();
        if (propertyMappings == null)
        {
            return false;
        }
        return propertyMappings.contains(p, RDF.type, r);
    }

    /**
     * Populate the specified map with values from the specified statement.
     * The statement must use either of the RDF Container properties to identify a collection of items.
     * @param map The map to populate.
     * @param s The Statement to read
     * @return The populated map
     */
    public Map<String,Object> populateMapFromCollection(Map<String,Object> map, Statement s)
    {
        RDFNode object = s.getObject();

        // The object is cast to Resource below, so this path needs a resource object, typed as a
        // container, whenever keys are found.
        Set<String> keys = propertyMapper.mapToKeys(s.getPredicate(), object);
        if (!keys.isEmpty())
        {
            // getContainer picks a Seq, Bag or Alt view from the resource's rdf:type, and returns
            // null when none of these types is asserted.
            Container r = getContainer((Resource)object);
            // A Bag collects into a HashSet, so duplicate items collapse and order is lost,
            // whereas a Seq collects into an ArrayList, keeping container order.
            Collection<Object> collection = getCollection((Resource)object);
            NodeIterator iter = r.iterator();
            while (iter.hasNext())
            {
                RDFNode next = iter.nextNode();
                @SuppressWarnings("unchecked")
                Object item = next.visitWith(new RDFVisitorImpl());
                // Items that the visitor turns into null, such as blank nodes with no serializer,
                // are still added.
                collection.add(item);
            }

            for (String key : keys)
            {
                // The same collection instance is stored under every key.
                map.put(key, collection);
            }
        }

        return map;
    }

    /**
     * Populate the specified map with values from the specified statement.
     * The statement must use rdf:List to identify a list of items.
     * @param map The map to populate.
     * @param s The Statement to read
     * @return The populated map
     */
    public Map<String,Object> populateMapFromList(Map<String,Object> map, Statement s)
    {
        RDFNode object = s.getObject();
        Set<String> keys = propertyMapper.mapToKeys(s.getPredicate(), object);
        if (!keys.isEmpty())
        {
            // Walks the rdf:first/rdf:rest chain in list order.
            RDFList r = object.as(RDFList.class);
            // The collection type is still chosen by getCollection from the head resource's Bag
            // type or Seq view.
            Collection<Object> collection = getCollection((Resource)object);
            Iterator iter = r.iterator();
            while (iter.hasNext())
            {
                RDFNode next = (RDFNode)iter.next();
                @SuppressWarnings("unchecked")
                Object item = next.visitWith(new RDFVisitorImpl());
                collection.add(item);
            }

            for (String key : keys)
            {
                map.put(key, collection);
            }
        }

        return map;
    }

    private Container getContainer(Resource r)
    {
        if (r.hasProperty(RDF.type, RDF.Seq))
        {
            return r.getModel().getSeq(r);
        }
        else if (r.hasProperty(RDF.type, RDF.Bag))
        {
            return r.getModel().getBag(r);
        }
        else if (r.hasProperty(RDF.type, RDF.Alt))
        {
            return r.getModel().getAlt(r);
        }
        return null;
    }

    /**
     * Returns null when the resource is neither a Bag nor viewable as a Seq.
     */
    private Collection<Object> getCollection(Resource r)
    {
        if (r.hasProperty(RDF.type, RDF.Bag))
        {
            return new HashSet<Object>();
        }
        else if (r.canAs(Seq.class))
        {
            return new ArrayList<Object>();
        }
        return null;
    }

}
