// Stand-in for the maker's utility library (not to be had): the web application's settings.
package com.lanbevio.util;

import java.util.Map;

public class ServiceLocator {
    private final Map<String, String> settings;

    public ServiceLocator(Map<String, String> settings) {
        this.settings = settings;
    }

    public String getString(String name) {
        String value = settings.get(name);
        if (value == null) {
            throw new ServiceLocatorException("No setting " + name);
        }
        return value;
    }

    public Integer getInteger(String name) {
        try {
            return Integer.valueOf(getString(name).trim());
        } catch (NumberFormatException e) {
            throw new ServiceLocatorException("Setting " + name + " is not a number");
        }
    }
}
