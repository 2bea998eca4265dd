// Stand-in for the maker's servlet library (not to be had): the base of every handler that
// HandlerServlet runs.
package com.lanbevio.servlet;

import com.lanbevio.util.ServiceLocator;
import java.util.Map;
import java.util.logging.Logger;
import javax.servlet.ServletContext;

public abstract class SimpleHandler {
    private final Logger logger = Logger.getLogger(getClass().getName());
    private ServletContext context;
    private Map<String, String> targets;

    void init(ServletContext context, Map<String, String> targets) {
        this.context = context;
        this.targets = targets;
    }

    public abstract Target handle(HandlerRequest request, HandlerResponse response)
            throws HandlerException, HandlerRuntimeException;

    /**
     * The target configured under name, or null when there is none.
     */
    protected Target getTarget(HandlerRequest request, String name) {
        String path = targets.get(name);
        return path == null ? null : new ForwardTarget(path, new Object[0]);
    }

    protected String getViewId(HandlerRequest request) {
        return null;
    }

    protected ServiceLocator getServiceLocator() {
        return HandlerUtils.getServiceLocator(context);
    }

    protected ServletContext getContext() {
        return context;
    }

    protected Logger getLogger() {
        return logger;
    }
}
