// Stand-in for the maker's utility library (not to be had): the JSP scopes by name.
package com.lanbevio.util.tagext;

import javax.servlet.jsp.PageContext;

public enum Scope {
    PAGE(PageContext.PAGE_SCOPE),
    REQUEST(PageContext.REQUEST_SCOPE),
    SESSION(PageContext.SESSION_SCOPE),
    APPLICATION(PageContext.APPLICATION_SCOPE);

    private final int pageContextScope;

    Scope(int pageContextScope) {
        this.pageContextScope = pageContextScope;
    }

    public int getPageContextScope() {
        return pageContextScope;
    }

    public static Scope parse(String name) {
        return valueOf(name.trim().toUpperCase());
    }
}
