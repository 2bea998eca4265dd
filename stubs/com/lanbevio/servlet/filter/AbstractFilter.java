// Stand-in for the maker's servlet library (not to be had): the base of the project's filters.
package com.lanbevio.servlet.filter;

import com.lanbevio.servlet.ApplicationConfig;
import com.lanbevio.servlet.HandlerRequest;
import com.lanbevio.servlet.HandlerResponse;
import com.lanbevio.servlet.HandlerUtils;
import com.lanbevio.util.ServiceLocator;
import java.io.IOException;
import java.util.logging.Logger;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractFilter implements Filter {
    private final Logger logger = Logger.getLogger(getClass().getName());
    private ApplicationConfig config;

    public void init(FilterConfig filterConfig) throws ServletException {
        init(new ApplicationConfig(filterConfig));
    }

    protected void init(ApplicationConfig config) {
        this.config = config;
    }

    public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain)
            throws IOException, ServletException {
        HandlerRequest request = HandlerRequest.getInstance((HttpServletRequest) req);
        HandlerResponse response = new HandlerResponse((HttpServletResponse) resp);
        if (filter(request, response)) {
            chain.doFilter(request, response);
        }
    }

    /**
     * Returns true to go on down the chain.
     */
    protected boolean filter(HandlerRequest request, HandlerResponse response)
            throws IOException, ServletException {
        return true;
    }

    public void destroy() {
    }

    protected ServletContext getContext() {
        return config.getServletContext();
    }

    protected ApplicationConfig getConfig() {
        return config;
    }

    protected String getInitParameter(String name, String dflt) {
        return config.getInitParameter(name, dflt);
    }

    protected ServiceLocator getServiceLocator() {
        return HandlerUtils.getServiceLocator(getContext());
    }

    protected Logger getLogger() {
        return logger;
    }
}
