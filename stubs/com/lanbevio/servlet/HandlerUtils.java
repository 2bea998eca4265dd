// Stand-in for the maker's servlet library (not to be had): the current handler's parameters and
// the web application's service locator.
package com.lanbevio.servlet;

import com.lanbevio.util.ServiceLocator;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;

public class HandlerUtils {
    static final String PARAMETERS = HandlerUtils.class.getName() + ".parameters";

    public static Map getHandlerParameters(ServletRequest request) {
        return (Map) request.getAttribute(PARAMETERS);
    }

    public static ServiceLocator getServiceLocator(ServletContext context) {
        Map<String, String> settings = new HashMap<String, String>();
        for (String name : Collections.list(context.getInitParameterNames())) {
            settings.put(name, context.getInitParameter(name));
        }
        return new ServiceLocator(settings);
    }
}
