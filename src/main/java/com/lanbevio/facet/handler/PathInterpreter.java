package com.lanbevio.facet.handler;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>Interface for basic interpretation of paths within a Facet handler
 * request, allowing a flexible range of pattern implementations to drive
 * content item IDs from request paths.</p>
 */
public interface PathInterpreter {

  /**
   * Both setters are expected before getContentItemId, since ServletPathInterpreter reads the base
   * URI and the request there.
   */
  public void setBaseURI(String uri);

  public void setRequest(HttpServletRequest request);

  /**
   * <p>Gets the content item Id from the context.</p>
   *
   * @return Returns the content item Id.
   */
  public String getContentItemId();

  /**
   * <p>Gets the extra part of the request's path, following the content item
   * Id - for example, for a paged view, this might look like "/page5".</p>
   *
   * @return Returns the optional extra part of the path, if it exists,
   *         otherwise returns null.
   */
  public String getExtraPath();

}
