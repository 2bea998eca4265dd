// Stand-in for the maker's servlet library (not to be had): the response a handler sees.
package com.lanbevio.servlet;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class HandlerResponse extends HttpServletResponseWrapper {
    public HandlerResponse(HttpServletResponse response) {
        super(response);
    }
}
