/*
 * Contract for building the lens context map from a base URI and request.
 */
package com.lanbevio.facet.handler;

import com.lanbevio.servlet.HandlerRequest;

import java.util.Map;

public interface ContextFactory {

    Map<String,String> getContext(String baseURI, HandlerRequest request);

}
