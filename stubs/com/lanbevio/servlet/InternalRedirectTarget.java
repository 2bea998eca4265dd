// Stand-in for the maker's servlet library (not to be had): redirects to a path within the web
// application, the name/value pairs added to the query.
package com.lanbevio.servlet;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class InternalRedirectTarget implements Target {
    private final String path;

    public InternalRedirectTarget(String path) {
        this(path, new Object[0]);
    }

    public InternalRedirectTarget(String path, Object[] nameValuePairs) {
        this.path = withQuery(path, nameValuePairs);
    }

    public void execute(HandlerRequest request, HandlerResponse response) throws IOException {
        response.sendRedirect(request.getContextPath() + path);
    }

    static String withQuery(String path, Object[] nameValuePairs) {
        StringBuilder sb = new StringBuilder(path);
        char separator = path.indexOf('?') < 0 ? '?' : '&';
        try {
            for (int i = 0; i + 1 < nameValuePairs.length; i += 2) {
                sb.append(separator).append(URLEncoder.encode(String.valueOf(nameValuePairs[i]), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(nameValuePairs[i + 1]), "UTF-8"));
                separator = '&';
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
