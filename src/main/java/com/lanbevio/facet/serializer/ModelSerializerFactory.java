/*
 * Supplies ModelSerializer instances. DefaultModelSerializerFactory returns a new one on each
 * call.
 */
package com.lanbevio.facet.serializer;

public interface ModelSerializerFactory {
    ModelSerializer getSerializer();
}
