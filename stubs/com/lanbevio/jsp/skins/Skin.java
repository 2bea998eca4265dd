// Stand-in for the maker's JSP skin library (not to be had): a view's settings, read from the
// web application's context parameters named "skin.VIEW.NAME".
package com.lanbevio.jsp.skins;

import javax.servlet.ServletContext;

public class Skin {
    private final ServletContext context;

    Skin(ServletContext context) {
        this.context = context;
    }

    /**
     * Null when the view has no such setting.
     */
    public String getProperty(String viewId, String name) {
        return context.getInitParameter("skin." + viewId + "." + name);
    }
}
