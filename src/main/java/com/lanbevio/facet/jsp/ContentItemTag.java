package com.lanbevio.facet.jsp;

import com.lanbevio.facet.content.ContentException;
import com.lanbevio.facet.content.ContentItem;
import com.lanbevio.facet.delegate.AbstractContentDelegateFactory;
import com.lanbevio.facet.delegate.ContentDelegate;
import com.lanbevio.facet.delegate.ContentDelegateFactory;
import com.lanbevio.servlet.HandlerRequest;
import com.lanbevio.servlet.HandlerUtils;
import com.lanbevio.util.ObjectFactoryException;
import com.lanbevio.util.ServiceLocator;
import com.lanbevio.util.tagext.AbstractTagHandler;
import com.lanbevio.util.tagext.Scope;
import com.pub2web.spring.util.SpringHelper;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.VariableInfo;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Tag that retrieves a content item via the delegate taken from the
 * Spring context.
 *
 * The tag has the following attributes:
 *
 *  baseURI <i>(optional)</i> - the optional base URI of the app. If it is
 *    not set, it is taken from the Spring context, the handler parameters
 *    or the configuration.
 *
 *  item <i>(required)</i> - the ID of the item to retrieve. This can be either a
 *    full webId or a relative path. In the latter case the base URI is put
 *    in front of it.
 *
 *  lens <i>(required)</i> - the lens to use when retrieving the item.
 *
 *  varItem <i>(optional)</i> - the name of a variable to store the retrieved
 *    item in the scope specified by the scope attribute. The content item is
 *    accessed within the body of the tag using this name. Default is
 *    "itemtag"
 *
 * The scope of the varItem is given by the scope attribute (page scope if
 * none is set).
 *
 * The delegate to use is taken from the Spring context, but can also be overriden
 * by calling the setDelegate method on the bean or by calling the setBeanConfig
 * on the bean with a different bean ID to use from the delegate.
 */

public class ContentItemTag extends AbstractTagHandler {

  private static final Logger LOG =
    Logger.getLogger(ContentItemTag.class);

  private static final String BASE_URI_BEAN = "facet.baseURI";

  private static final String CONTENT_DELEGATE_BEAN =
    "facet.tag.contentDelegate";

  /**
   * Default name for the item.
   */
  private static final String DEFAULT_VAR_ITEM = "itemtag";

  /**
   * Session attribute to search for language attribute
   */
  private static final String LANG_SESS_ATTR = "lang";

  /**
   * Language to use if none is found
   */
  private static final String DEFAULT_LANG = "en";

  /**
   * Parameter name for a publisher portal id parameter
   */
  public static final String PUBLISHER_PORTAL_HANDLER_PARAM = "pppublisher";

  // bean properties
  private String varItem = DEFAULT_VAR_ITEM;
  /**
   * item and lens are required by Info. offset and limit are passed into the context as strings,
   * unparsed.
   */
  private String item;
  private String lens;
  private String baseURI;
  private String parameterPrefix;
  private String limit;
  private String offset;

  /**
   * The delegate.
   */
  private ContentDelegate delegate = null;

  /**
   * This is the name of the bean to use from the spring context to get
   * the content delegate.
   */
  private String beanConfig = CONTENT_DELEGATE_BEAN;

  /**
   * TagExtraInfo
   */
  public static class Info extends AbstractTagHandler.Info {
    protected void validate(TagData data, Collection errors) {
      validateOptionalIdentifier(data, errors, "varItem", true);
      validateOptionalAttribute(data, errors, "baseURI");
      validateOptionalAttribute(data, errors, "limit");
      validateOptionalAttribute(data, errors, "offset");
      validateOptionalAttribute(data, errors, "parameterPrefix");
      validateAttribute(data, errors, "item");
      validateAttribute(data, errors, "lens");
    }

    /**
     * @see javax.servlet.jsp.tagext.TagExtraInfo#getVariableInfo(TagData)
     */
    public VariableInfo[] getVariableInfo(TagData data) {
      Collection vars = new ArrayList();
      // A scripting variable is declared only when varItem is given explicitly. With the default
      // "itemtag" the attribute is still set but no variable is declared.
      if (data.getAttribute("varItem") != null) {
        vars.add(new VariableInfo((String)data.getAttribute("varItem"),
            ContentItem.class.getName(), true, VariableInfo.AT_END));
      }
      return vars.isEmpty() ? null :
          (VariableInfo[])vars.toArray(new VariableInfo[vars.size()]);
    }
  }

  public ContentItemTag() {
  }

  public ContentItemTag(Class tagClass, String defaultId, Scope scope) {
    super(tagClass, defaultId, scope);
  }

  protected String getTagName() {
    return "facet:item";
  }

  public String getItemId(HandlerRequest request) {
    String item = getItem();

    if (!item.startsWith("/")) {
      return item;
    } else {
      return getBaseURI(request) + item;
    }
  }

  /**
   * Gets the language stored in the session, defaulting to "en".
   * @param request The HandlerRequest object to use.
   * @return String - the language for the current session.
   */
  public String getLanguage(HandlerRequest request) {
    // A missing session attribute defaults to "en".
    String lang = (String)request.getSession().getAttribute(LANG_SESS_ATTR);

    if (lang == null) {
      lang = DEFAULT_LANG;
    }

    return lang;
  }

  /**
   * Sets the bean key to use when obtaining the delegate from the spring
   * context.
   * @param name
   */
  public void setBeanConfig(String name) {
    LOG.debug(String.format("setBeanConfig(%s)", name));
    this.beanConfig = name;
  }

  /**
   * @return String - The name of the attribute used when looking for the
   *       delegate.
   */
  public String getBeanConfig() {
    return this.beanConfig;
  }

  /**
   * Property getter.
   * @return String - The ID of the item to retrieve.
   */
  public String getItem() {
    return this.item;
  }

  /**
   * Property setter.
   * @param item String
   */
  public void setItem(String item) {
    this.item = item;
  }

  /**
   * Property getter.
   *
   * @return String - The lens to use when retrieving.
   */
  public String getLens() {
    return this.lens;
  }

  /**
   * Property setter.
   * @param lens String
   */
  public void setLens(String lens) {
    this.lens = lens;
  }

  /**
   * Property getter.
   * @return String
   */
  public String getVarItem() {
    return this.varItem;
  }

  /**
   * Property setter.
   * @param varItem String
   */
  public void setVarItem(String varItem) {
    this.varItem = varItem;
  }

  /**
   * Property getter.
   * @return String
   */
  public String getLimit() {
    return this.limit;
  }

  /***
   * Property setter.
   * @param limit String
   */
  public void setLimit(String limit) {
    this.limit = limit;
  }

  /**
   * Property getter.
   * @return String
   */
  public String getOffset() {
    return this.offset;
  }

  /**
   * Property setter.
   * @param offset String
   */
  public void setOffset(String offset) {
    this.offset = offset;
  }

  /**
   * Property setter.
   */
  public void setDelegate(ContentDelegate d) {
    LOG.debug(String.format("setDelegate(%s)", d));
    this.delegate = d;
  }

  /**
   * Gets the delegate from the spring context.
   * @return the delegate
   */
  public ContentDelegate getDelegate() {
    // This lookup runs once per page context. A tag without a baseURI attribute takes the
    // "facet.baseURI" bean; the fallbacks in getBaseURI then apply only when that value is null.
    if (this.delegate == null) {
      ApplicationContext springCtx = WebApplicationContextUtils
          .getWebApplicationContext(getTagContext().getServletContext());
      SpringHelper h = new SpringHelper(springCtx);
      if (getBaseURI() == null) {
        setBaseURI((String)h.getSpringBean(BASE_URI_BEAN, String.class));
      }
      setDelegate((ContentDelegate)h.getSpringBean(this.beanConfig,
          ContentDelegate.class));
    }
    return this.delegate;
  }

  /**
   * @see javax.servlet.jsp.tagext.Tag#setPageContext(PageContext)
   */
  @Override
  public void setPageContext(PageContext pageContext) {
    // Containers may reuse tag instances. Resetting the bean name and the cached delegate makes
    // each use look the delegate up again rather than keep one from an earlier page.
    super.setPageContext(pageContext);
    this.beanConfig = CONTENT_DELEGATE_BEAN;
    this.delegate = null;
  }

  /**
   * Perform the tag operation. The
   * item will be added as an attribute in the tag's scope.
   */
  @Override
  public int doStartTag() throws JspException {
    try {
      // getDelegate must run before getItemId, since it sets the base URI used to resolve relative
      // ids.
      ContentDelegate delegate = getDelegate();
      Map<String, String> map = new HashMap<String, String>();

      String itemId = getItemId(getRequest());
      map.put("item", itemId);

      //include language in context
      String language = getLanguage(getRequest());
      map.put(LANG_SESS_ATTR, language);

      // Empty offset and limit are left out of the context rather than passed as "".
      if ((getOffset() != null) && !(getOffset().equals(""))) {
        map.put("offset", getOffset());
      }
      if ((getLimit() != null) && !(getLimit().equals(""))) {
        map.put("limit", getLimit());
      }

      //include publisherPortal Id in facet context
      String publisherItemId = getPublisherItemId(getRequest());
      if (publisherItemId!=null) {
        map.put(PUBLISHER_PORTAL_HANDLER_PARAM, publisherItemId);
        getLogger().log(Level.FINE,
                        MessageFormat.format("Setting publisher portal id as {0} in facet context",
                                             publisherItemId));
      }
      // Request parameters are added last. With no parameterPrefix, a parameter named "item",
      // "lang", "offset" or "limit" replaces the value set above.
      addRequestParameters(getRequest(), map);

      ContentItem item = delegate.getContentItem(itemId, getLens(), map);

      setAttribute(getVarItem(), item);
    } catch (ContentException ce) {
      getLogger().log(Level.WARNING,
                      "Unable to get content item, may have moved or be deleted",
                      ce);
    } catch (Exception e) {
      getLogger().log(Level.WARNING, "Error getting content item", e);
    }
    return super.doStartTag();
  }

  /**
   * Gets the HandlerRequest from the PageContext
   *
   */
  protected HandlerRequest getRequest() {
    return HandlerRequest.getInstance((HttpServletRequest)getTagContext()
        .getRequest());
  }

  /**
   * Creates a ContentDelegateFactory from the ServiceLocator.
   * @return The created ContentDelegateFactory.
   */
  protected ContentDelegateFactory getDelegateFactory()
      throws ObjectFactoryException {
    return AbstractContentDelegateFactory.create(getServiceLocator());
  }

  /**
   * Gets the ServiceLocator.
   * @return Returns the ServiceLocator object.
   */
  protected ServiceLocator getServiceLocator() {
    return HandlerUtils.getServiceLocator(getTagContext().getServletContext());
  }

  /**
   * Gets the base URI, either from the property or the configuration.
   * @param request The HandlerRequest object to use.
   * @return the base URI.
   */
  protected String getBaseURI(HandlerRequest request) {
    // first see if it's in the property
    String baseURI = getBaseURI();

    // next see if it's in the handler parameters
    if (baseURI != null) {
      return baseURI;
    } else {
      // The handler parameter "facetBaseURI" is consulted only when the property is null, and the
      // configuration's "facetBaseURI" only when both are null.
      Map handlerParameters = HandlerUtils.getHandlerParameters(request);
      if (handlerParameters != null) {
        baseURI = (String)handlerParameters.get("facetBaseURI");
      }
    }

    // finally see if it's in the configuration
    if (baseURI == null) {
      baseURI = getServiceLocator().getString("facetBaseURI");
    }

    return baseURI;
  }

  /**
   * Sets the given attribute in the appropriate scope
   * @param name the name of the attribute
   * @param value the value of the attribute
   */
  protected void setAttribute(String name, Object value) {
    // The scope attribute is parsed by Scope.parse; no scope means page scope.
    Scope scope = getScope() != null ? Scope.parse(getScope()) : Scope.PAGE;
    setAttribute(scope, name, value);
  }

  /**
   * Property getter
   * @return String
   */
  public String getBaseURI() {
    return baseURI;
  }

  /**
   * Property setter
   * @param baseURI String
   */
  public void setBaseURI(String baseURI) {
    this.baseURI = baseURI;
  }

  /**
   * Property getter
   * @return String
   */
  public String getParameterPrefix() {
    return parameterPrefix;
  }

  /**
   * Property setter
   * @param parameterPrefix String
   */
  public void setParameterPrefix(String parameterPrefix) {
    this.parameterPrefix = parameterPrefix;
  }

  /**
   * Adds request parameter to content delegate map
   * filtered if parameterPrefix is set
   *
   * @param request HandlerRequest
   * @param parameters Map<String, String>
   */
  private void addRequestParameters(HandlerRequest request,
                                    Map<String, String> parameters) {
    Enumeration e = request.getParameterNames();
    while (e.hasMoreElements()) {
      String param = e.nextElement().toString();
      // Without a prefix every request parameter is copied. With one, only names starting with it
      // are copied, prefix removed. Example: prefix "p." turns "p.sort" into "sort" and drops
      // "page".
      if (parameterPrefix == null) {
        parameters.put(param, request.getParameter(param));
      } else {
        if (param.startsWith(parameterPrefix)) {
          parameters.put(param.substring(parameterPrefix.length()),
                         request.getParameter(param));
        }
      }
    }
  }

  /**
   * Gets the publisher portal id for the Publisher from the request
   * @param request HandlerRequest
   * @return publisher id or null
   */
  private String getPublisherItemId(HandlerRequest request) {
    // Read from a request attribute, not a parameter. When it is absent, the key is left out of
    // the context.
    String publisherItemId = (String)request.
        getAttribute(PUBLISHER_PORTAL_HANDLER_PARAM);
    return publisherItemId;
  }
}
