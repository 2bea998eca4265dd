package com.lanbevio.facet.jsp;

import com.lanbevio.facet.content.ContentItem;
import com.lanbevio.facet.delegate.ContentDelegate;
import com.lanbevio.facet.lens.MissingLensException;
import com.lanbevio.util.tagext.AbstractTagHandler;
import com.lanbevio.util.tagext.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.VariableInfo;

/**
 * A tag for retrieving a list of items.
 *
 * <facet:itemList item="id1,id2" lens="TOC" varItem="items" delims=","/>
 *
 * The item attribute is split on the delims attribute (a regular
 * expression, "," by default) and the resulting item IDs are retrieved
 * from the delegate with the given lens. The map of retrieved content
 * items returned by the delegate is stored in the varItem attribute.
 */

public class ContentItemListTag extends ContentItemTag {
	
	private static final String DEFAULT_DELIMIT = ",";
	private String delims;
	
	public static class Info extends AbstractTagHandler.Info {
		protected void validate (TagData data, Collection errors) {
			validateOptionalIdentifier(data, errors, "varItem", true);
			validateOptionalAttribute(data, errors, "baseURI");
			validateAttribute(data, errors, "item");
			validateAttribute(data, errors, "lens");
			validateOptionalAttribute(data, errors, "delims");
		}

		/**
		 * @see javax.servlet.jsp.tagext.TagExtraInfo#getVariableInfo(TagData)
		 */
		public VariableInfo[] getVariableInfo(TagData data) {
			Collection vars = new ArrayList();
			if (data.getAttribute("varItem") != null) {
				vars.add(new VariableInfo((String)data.getAttribute("varItem"),
						   Map.class.getName(), true, VariableInfo.AT_END));
			}
		    return vars.isEmpty() ? null :
			    (VariableInfo[])vars.toArray(new VariableInfo[vars.size()]);
		}
	}

	public ContentItemListTag() {
	}

	public ContentItemListTag(Class tagClass, String defaultId, Scope scope) {
		super(tagClass, defaultId, scope);
	}

	@Override
	protected String getTagName() {
		return "facet:itemList";
	}

	@Override
	public int doStartTag() throws JspException {
		ContentDelegate delegate = getDelegate();
		
		String delimit = DEFAULT_DELIMIT;
		// Null or empty delims fall back to a comma.
		if ((getDelims() != null) && !(getDelims().equals("")) ){
			delimit = getDelims();
		}
		
		// delims is a regular expression, so characters such as "|" or "." must be escaped to
		// split literally. split drops trailing empty ids, and the ids go to the delegate as
		// given, without a base URI.
		String[] itemList = getItem().split(delimit);

		// Unlike the single-item tag, this context carries only the language: no offset, limit,
		// publisher id or request parameters.
		Map<String, String> context = new HashMap<String, String>();

		getLogger().finest("Constructed list of " + itemList.length + " items");

		String language = getLanguage(getRequest());
		getLogger().finest("Adding language '" + language +
							  "' as lens parameter");
		context.put("lang", language);
		try {
			Map<String, ContentItem> items = delegate.getContentItems(Arrays.asList(itemList),
					getLens(), context);
			setAttribute(getVarItem(), items);
		} catch (MissingLensException e) {
			getLogger().severe("Got MissingLensException : " + e.getMessage());
			e.printStackTrace();
		}

		return doTag();
	}

	/**
	 * Property setter.
	 * @param delims The item to set
	 */
	public void setDelims(String delims) {
		this.delims = delims;
	}

	/**
	 * Property getter.
	 * @return Returns the delims.
	 */
	public String getDelims() {
		return this.delims;
	}
}
