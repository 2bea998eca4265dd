// Stand-in for the maker's servlet library (not to be had): runs the handler named by the init
// parameter "handler". Init parameters "target.NAME" give the page of each named target; the
// others are the handler parameters, "pathInterpreter" naming a class to instantiate.
package com.lanbevio.servlet;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HandlerServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;
    private static final String TARGET = "target.";
    private SimpleHandler handler;
    private final Map<String, Object> parameters = new HashMap<String, Object>();

    @Override
    public void init() throws ServletException {
        Map<String, String> targets = new HashMap<String, String>();
        for (String name : Collections.list(getInitParameterNames())) {
            String value = getInitParameter(name);
            if (name.startsWith(TARGET)) {
                targets.put(name.substring(TARGET.length()), value);
            } else if (name.equals("pathInterpreter")) {
                parameters.put(name, instantiate(value));
            } else if (!name.equals("handler")) {
                parameters.put(name, value);
            }
        }
        handler = (SimpleHandler) instantiate(getInitParameter("handler"));
        handler.init(getServletContext(), targets);
    }

    private Object instantiate(String className) throws ServletException {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new ServletException("Unable to create " + className, e);
        }
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        HandlerRequest request = HandlerRequest.getInstance(req);
        HandlerResponse response = new HandlerResponse(resp);
        request.setAttribute(HandlerUtils.PARAMETERS, parameters);
        Target target;
        try {
            target = handler.handle(request, response);
        } catch (HandlerException e) {
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
            return;
        }
        if (target == null) {
            throw new ServletException("No target configured for " + getServletName());
        }
        target.execute(request, response);
    }
}
