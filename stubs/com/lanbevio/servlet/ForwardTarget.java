// Stand-in for the maker's servlet library (not to be had): forwards to a path of the web
// application, the name/value pairs added as request parameters.
package com.lanbevio.servlet;

import java.io.IOException;
import javax.servlet.ServletException;

public class ForwardTarget implements Target {
    private final String path;

    public ForwardTarget(String path, Object[] nameValuePairs) {
        this.path = InternalRedirectTarget.withQuery(path, nameValuePairs);
    }

    public void execute(HandlerRequest request, HandlerResponse response) throws ServletException, IOException {
        request.getRequestDispatcher(path).forward(request, response);
    }
}
