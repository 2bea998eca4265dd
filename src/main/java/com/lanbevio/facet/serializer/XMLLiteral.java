/*
 * Holds the value of an RDF XML literal and can split its markup by language. split wraps the
 * stored text in a synthetic <literal> root that declares the xhtml and html prefixes, parses it
 * with a namespace-aware SAX parser, and lets XMLLiteralHandler re-serialize each top-level child
 * element, keyed by that element's xml:lang. Nested elements are buffered as Element objects, so
 * an element that has no content is written as an empty tag. Any parse or write failure makes
 * split return null.
 */
package com.lanbevio.facet.serializer;

import com.hp.hpl.jena.rdf.model.Literal;
import com.megginson.sax.XMLWriter;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

class XMLLiteral
{
    private Object literal;

    /**
     * Constructs a new XMLLiteral instance.
     * @param literal The literal to use.
     */
    public XMLLiteral(Literal literal)
    {
        // A literal with no datatype keeps its string, while a typed one keeps its lexical form,
        // which is its raw XML text.
        if (literal.getDatatype() == null)
        {
            this.literal = literal.getString();
        }
        else
        {
            this.literal = literal.getLexicalForm();
        }
    }

    /**
     * Constructs a new XMLLiteral instance. 
     * @param literal The literal to use.
     */
    public XMLLiteral(Object literal)
    {
        this.literal = literal;
    }

    /**
     * Returns the Java representation of the Jena Literal.
     */
    public Object getValue()
    {
        return this.literal;
    }

    /**
     * Split the XMLLiteral on xml:lang attribute.
     * @return a Map of the literal separated on xml:lang
     */
    public Map split()
    {
        try
        {
            return parse(getDocument());
        }
        catch (Exception e)
        {
            // Failures are printed and then reported to the caller only as a null result.
            e.printStackTrace();
            return null;
        }
    }

    private String getDocument()
    {
        // The wrapper gives the fragment a single root, so several sibling elements can be parsed,
        // and declares the prefixes the fragment may use.
        return "<literal xmlns:xhtml='http://www.w3.org/1999/xhtml'  xmlns:html='http://www.w3.org/1999/xhtml'>" + getValue() + "</literal>";
    }

    private Map parse(String xml) throws Exception
    {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        SAXParser parser = factory.newSAXParser();
        StringReader reader = new StringReader(xml);
        InputSource source = new InputSource(reader);
        XMLLiteralHandler handler = new XMLLiteralHandler();
        parser.parse(source, handler);
        return handler.getValues();
    }

    /**
     * A start tag that is held back until content or a child shows whether it needs a closing tag;
     * written guards against writing it twice.
     */
    private static class Element
    {
        private final String uri;
        private final String localName;
        private final String qName;
        private final Attributes attributes;
        private boolean written = false;

        public Element(String uri, String localName, String qName,
                Attributes attributes)
        {
            this.uri = uri;
            this.localName = localName;
            this.qName = qName;
            // Copies the attributes because a SAX parser may reuse its Attributes object once
            // startElement returns.
            AttributesImpl attr = new AttributesImpl();
            attr.setAttributes(attributes);
            this.attributes = attr;
        }

        public boolean isWritten()
        {
            return written;
        }

        public void writeStartElement(XMLWriter writer) throws SAXException
        {
            if (!written)
            {
                writer.startElement(uri, localName, qName, attributes);
                written = true;
            }
        }

        public void writeEmptyElement(XMLWriter writer) throws SAXException
        {
            if (!written)
            {
                writer.emptyElement(uri, localName, qName, attributes);
                written = true;
            }
        }

    }

    /**
     * Provides a SAX2 content handler for splitting XML Literals into different language values. 
     */
    public class XMLLiteralHandler extends DefaultHandler
    {
        /**
         * Keyed by xml:lang value; a later top-level element with the same language replaces an
         * earlier one, and an element without xml:lang is stored under null.
         */
        private Map<String, String> values = new HashMap<String, String>();

        private String currentLanguage;

        private XMLWriter currentXMLWriter;
        private StringWriter currentWriter;
        /**
         * True between the start and end of a top-level child of the <literal> root.
         */
        private boolean inTopLevelElement;
        /**
         * Nesting level inside the current top-level element, where 1 is the top-level element
         * itself.
         */
        private int depth;
        private Element currentElement;

        public void startDocument() throws SAXException
        {
            super.startDocument();
            depth = 0;
        }

        public void startElement(String uri, String localName, String qName,
                Attributes attributes) throws SAXException
        {
            // The synthetic root is never written out; only its children contribute output.
            if (!"literal".equals(qName)) // just contribute the contents
            // of this element
            {
                if (!inTopLevelElement)
                {
                    inTopLevelElement = true;
                    depth = 1;
                    // Reads the attribute by its qualified name; SAX returns null when it is
                    // absent.
                    currentLanguage = attributes.getValue("xml:lang");
                    currentWriter = new StringWriter();
                    currentXMLWriter = new XMLWriter(currentWriter);
                    // Declares the prefixes on each new writer so that the serialized fragment can
                    // use xhtml:, html: or unprefixed XHTML names.
                    currentXMLWriter.startPrefixMapping("xhtml",
                            "http://www.w3.org/1999/xhtml");
                    currentXMLWriter.startPrefixMapping("html",
                            "http://www.w3.org/1999/xhtml");
                    currentXMLWriter.startPrefixMapping("",
                            "http://www.w3.org/1999/xhtml");
                    currentElement = new Element(uri, localName, qName,
                            attributes);
                    // The top-level element is written at once, so it is never emitted in
                    // empty-element form.
                    currentElement.writeStartElement(currentXMLWriter);

                }
                else
                {
                    depth++;
                    // Writes the parent's held start tag now that a child exists, then holds the
                    // child back in its place.
                    currentElement.writeStartElement(currentXMLWriter);
                    currentElement = new Element(uri, localName, qName,
                            attributes);
                }
            }
        }

        /**
         * {@inheritDoc}
         * 
         * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
         */
        public void characters(char[] ch, int start, int length)
                throws SAXException
        {
            if (currentElement != null)
            {
                // Text forces the held start tag out, so that its element ends with a normal
                // closing tag.
                currentElement.writeStartElement(currentXMLWriter);
            }
            // Text outside any top-level element, such as whitespace between children, arrives
            // when the writer is null and is dropped.
            if (currentXMLWriter != null)
            {
                currentXMLWriter.characters(ch, start, length);
            }
        }

        public void endElement(String uri, String localName, String qName)
                throws SAXException
        {
            if (!"literal".equals(qName)) // just contribute the contents
            // of this element
            {
                depth--;
                // Depth 0 means the top-level element has closed: its output is finished and saved
                // under its language, and the writer is discarded.
                if (depth == 0)
                {
                    currentXMLWriter.endElement(uri, localName, qName);
                    currentXMLWriter.endPrefixMapping("xhtml");
                    currentXMLWriter.endPrefixMapping("html");
                    currentXMLWriter.endPrefixMapping("");
                    currentXMLWriter.endDocument();
                    inTopLevelElement = false;
                    values.put(currentLanguage, currentWriter.getBuffer()
                            .toString());
                    currentXMLWriter = null;
                }
                else
                {
                    // If the held element never received text or a child, it is written as an
                    // empty element instead of a start and end pair.
                    if (!currentElement.isWritten())
                    {
                        currentElement.writeEmptyElement(currentXMLWriter);
                    }
                    else
                    {
                        currentXMLWriter.endElement(uri, localName, qName);
                    }
                }
            }
        }

        public Map getValues()
        {
            return values;
        }
    }
}
