// Stand-in for the maker's servlet library (not to be had): redirects to a full URL.
package com.lanbevio.servlet;

import java.io.IOException;

public class ExternalRedirectTarget implements Target {
    private final String url;

    public ExternalRedirectTarget(String url) {
        this.url = url;
    }

    public void execute(HandlerRequest request, HandlerResponse response) throws IOException {
        response.sendRedirect(url);
    }
}
