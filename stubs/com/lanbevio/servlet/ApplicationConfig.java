// Stand-in for the maker's servlet library (not to be had): a filter's settings.
package com.lanbevio.servlet;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;

public class ApplicationConfig {
    private final FilterConfig config;

    public ApplicationConfig(FilterConfig config) {
        this.config = config;
    }

    public String getInitParameter(String name) {
        return config.getInitParameter(name);
    }

    public String getInitParameter(String name, String dflt) {
        String value = getInitParameter(name);
        return value == null ? dflt : value;
    }

    public boolean getInitParameter(String name, boolean dflt) {
        String value = getInitParameter(name);
        return value == null ? dflt : Boolean.parseBoolean(value);
    }

    public ServletContext getServletContext() {
        return config.getServletContext();
    }
}
