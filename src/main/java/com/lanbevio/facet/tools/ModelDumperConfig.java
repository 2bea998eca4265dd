/*
 * Interface through which ModelDumper reads its connection, model and output settings, whatever
 * their source.
 */
package com.lanbevio.facet.tools;

public interface ModelDumperConfig {

    public String getStoreJdbcDriver();

    public String getStoreJdbcUrl();

    public String getStoreJdbcUser();

    public String getStoreJdbcPassword();

    public String getStoreDatabaseType();

    public String getOutputFile();

    public String getRdfModelName();
}
