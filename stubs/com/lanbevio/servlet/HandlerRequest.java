// Stand-in for the maker's servlet library (not to be had): the request a handler sees.
package com.lanbevio.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class HandlerRequest extends HttpServletRequestWrapper {
    public HandlerRequest(HttpServletRequest request) {
        super(request);
    }

    public static HandlerRequest getInstance(HttpServletRequest request) {
        return request instanceof HandlerRequest ? (HandlerRequest) request : new HandlerRequest(request);
    }
}
