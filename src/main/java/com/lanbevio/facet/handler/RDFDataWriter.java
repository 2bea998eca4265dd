/*
 * Writes a Jena model to the response in the RDF serialization named by the request's "format"
 * parameter. shouldWriteAsRDF tells callers whether that parameter names a known format.
 * getContentType picks an XML or plain-text type from the same parameter, and write asks the model
 * for a writer in that format and serializes with the stored base URI.
 */
package com.lanbevio.facet.handler;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFWriter;
import com.lanbevio.servlet.HandlerRequest;
import com.lanbevio.servlet.WriterTarget;

import java.io.PrintWriter;
import java.util.Arrays;

import javax.servlet.ServletException;

class RDFDataWriter implements WriterTarget.Writer {

  private static final String RDF_MIME_TYPE = "application/xml; charset=UTF-8";
  private static final String TEXT_MIME_TYPE = "text/plain; charset=UTF-8";

  private static final String FORMAT = "format";

  private HandlerRequest request;

  private Model model;

  private String baseURI;

  /**
   * Sorted list of supported formats, searched with a binary search.
   */
  private static String[] KNOWN_FORMATS =
    {"N-TRIPLES", "N3", "RDF", "RDF/XML", "RDF/XML-ABBREV", "TURTLE"};

  /**
   * @param request
   * @return boolean
   */
  public static boolean shouldWriteAsRDF(HandlerRequest request) {
    String format = request.getParameter(FORMAT);
    if (format == null) {
      return false;
    } else {
      // The input is upper-cased to match the upper-case list; binarySearch relies on the array
      // staying sorted, so a new format must be inserted in its sorted place.
      return Arrays.binarySearch(KNOWN_FORMATS, format.toUpperCase()) >= 0;
    }
  }

  /**
   * @param request
   * @param model
   * @param baseURI
   */
  public RDFDataWriter(HandlerRequest request,
                        Model model,
                        String baseURI) {
    this.request = request;
    this.model = model;
    this.baseURI = baseURI;
  }

  /**
   * @return String
   */
  public String getContentType() {
    String format = getFormat();
    // Bare "RDF" resolves to RDF/XML-ABBREV in getFormat, so it also gets the XML type; N3, TURTLE
    // and N-TRIPLES get text/plain.
    if ("RDF/XML".equals(format) || "RDF/XML-ABBREV".equals(format)) {
      return RDF_MIME_TYPE;
    } else {
      return TEXT_MIME_TYPE;
    }
  }

  /**
   * @param out
   * @throws ServletException
   */
  public void write(PrintWriter out) throws ServletException {
    try {
      RDFWriter writer = model.getWriter(getFormat());
      writer.write(model, out, baseURI);
    } catch (Exception e) {
      // Any failure while getting the writer or serializing is rethrown as a ServletException.
      throw new ServletException(e);
    }
  }

  /**
   * @return String
   */
  private String getFormat() {
    String format = request.getParameter(FORMAT);
    if (format == null) {
      // A missing parameter and the bare name "RDF" both select the abbreviated RDF/XML writer.
      return "RDF/XML-ABBREV";
    } else {
      format = format.toUpperCase();
      if (format.equals("RDF")) {
        return "RDF/XML-ABBREV";
      } else {
        return format;
      }
    }
  }

}
