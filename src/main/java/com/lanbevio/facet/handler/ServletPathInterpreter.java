package com.lanbevio.facet.handler;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>Standard intepretter class for interpreting path information directed to
 * regular servlets, which do not know their base URIs.  Those intended for use
 * with ServletFilters should use a different interpretter.</p>
 */
public class ServletPathInterpreter implements PathInterpreter {

  private String baseURI = null;

  private HttpServletRequest request = null;

  /**
   * <p>Default constructor.</p>
   */
  public ServletPathInterpreter() {
  }

  /**
   * <p>Gets the content item Id from the context.</p>
   *
   * @return Returns the content item Id.
   */
  @Override
  public String getContentItemId() {
    StringBuilder sb = new StringBuilder(this.baseURI);
    if (this.baseURI.endsWith("/")) {
      sb.deleteCharAt(sb.length() - 1);
    }
    String path = this.request.getServletPath();
    // A null servlet path yields a null id rather than the base URI alone.
    if (path == null) {
      return null;
    }
    if (!path.startsWith("/")) {
      sb.append('/');
    }
    sb.append(path);
    return sb.toString();
  }

  /**
   * <p>Gets the extra part of the request's path, following the content item
   * Id - for example, for a paged view, this might look like "page5".</p>
   *
   * @return Returns the optional extra part of the path, if it exists,
   *         otherwise returns null.
   */
  @Override
  public String getExtraPath() {
    // Servlet paths carry no extra part here, so this is always null.
    return null;
  }

  /**
   * @param uri
   */
  @Override
  public void setBaseURI(String uri) {
    this.baseURI = uri;
  }

  /**
   * @param request
   */
  @Override
  public void setRequest(HttpServletRequest request) {
    this.request = request;
  }

}
