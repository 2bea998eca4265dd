// Stand-in for the maker's JSP skin library (not to be had): the skin of the web application.
package com.lanbevio.jsp.skins;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public class SkinUtils {
    public static Skin getSkin(HttpServletRequest request, ServletContext context) {
        return new Skin(context);
    }
}
