// Stand-in for the maker's Spring helper (not to be had): looks beans up by name.
package com.pub2web.spring.util;

import org.springframework.context.ApplicationContext;

public class SpringHelper {
    private final ApplicationContext context;

    public SpringHelper(ApplicationContext context) {
        this.context = context;
    }

    /**
     * Null when there is no context or no such bean of that type.
     */
    public Object getSpringBean(String name, Class type) {
        if (context == null || !context.containsBean(name) || !context.isTypeMatch(name, type)) {
            return null;
        }
        return context.getBean(name, type);
    }
}
