/*
 * Reads ModelDumper settings from a Java properties file. The constructor loads the whole file at
 * once into a Properties object. Each getter then looks up one fixed key, so a key missing from
 * the file yields null from that getter. Failure to open or read the file surfaces from the
 * constructor as an unchecked exception wrapping the IOException.
 */
package com.lanbevio.facet.tools;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Logger;

public class ModelDumperFileConfig implements ModelDumperConfig
{
    private static final String STORE_JDBC_DRIVER =
        "store.jdbc.driver";
    private static final String STORE_JDBC_URL =
        "store.jdbc.url";
    private static final String STORE_JDBC_USER =
        "store.jdbc.user";
    private static final String STORE_JDBC_PASSWORD =
        "store.jdbc.password";
    /**
     * The value under this key is what getStoreDatabaseType returns.
     */
    private static final String STORE_DATABASE_NAME = "store.database.name";
    private static final String OUTPUT_FILE = "output.file";
    private static final String RDF_MODEL_NAME = "rdf.model.name";

    private final String configFile;

    /**
     * Assigned only inside readConfigParameters, which the constructor calls.
     */
    private Properties config;

    private static final String CLASS = ModelDumperFileConfig.class.getName();

    private Logger log = Logger.getLogger("com.lanbevio.facet.tools");

    /**
     * Because reading happens here, a missing or unreadable file fails at construction, not at
     * first use.
     */
    public ModelDumperFileConfig(String configFile)
    {
        this.configFile = configFile;
        readConfigParameters();
    }

    @Override
    public String getStoreDatabaseType()
    {
        // Properties.getProperty returns null when the key is absent, and ModelDumper passes the
        // value on unchanged.
        return config.getProperty(STORE_DATABASE_NAME);
    }

    @Override
    public String getStoreJdbcDriver()
    {
        return config.getProperty(STORE_JDBC_DRIVER);
    }

    @Override
    public String getStoreJdbcPassword()
    {
        return config.getProperty(STORE_JDBC_PASSWORD);
    }

    @Override
    public String getStoreJdbcUrl()
    {
        return config.getProperty(STORE_JDBC_URL);
    }

    @Override
    public String getStoreJdbcUser()
    {
        return config.getProperty(STORE_JDBC_USER);
    }

    @Override
    public String getOutputFile()
    {
        return config.getProperty(OUTPUT_FILE);
    }

    @Override
    public String getRdfModelName()
    {
        return config.getProperty(RDF_MODEL_NAME);
    }

    private void readConfigParameters()
    {
        try
        {
            log.entering(CLASS, "readConfigParameters");

            // try-with-resources closes the stream even when load throws.
            try (BufferedInputStream configReader = new BufferedInputStream(
                    new FileInputStream(configFile)))
            {
                // If the file cannot be opened, this line is never reached and config stays null.
                // The constructor still throws, so no instance is returned in that case.
                config = new Properties();
                config.load(configReader);
            }
            // Logs this object, whose toString masks the password.
            log.exiting(CLASS, "readConfigParameters", this);
        }
        catch (IOException ioe)
        {
            throw new RuntimeException(ioe);
        }
    }

    /**
     * Prints asterisks for the password and includes the path of the properties file.
     */
    @Override
    public String toString()
    {
        StringBuilder buff = new StringBuilder(getClass().getName());
        buff.append("[storeJdbcDriver: ");
        buff.append(getStoreJdbcDriver());
        buff.append("|storeJdbcUrl: ");
        buff.append(getStoreJdbcUrl());
        buff.append("|storeJdbcUser: ");
        buff.append(getStoreJdbcUser());
        buff.append("|storeJdbcPassword: ");
        buff.append("****");
        buff.append("|storeDatabaseType: ");
        buff.append(getStoreDatabaseType());
        buff.append("|rdfModelName: ");
        buff.append(getRdfModelName());
        buff.append("|outputFile: ");
        buff.append(getOutputFile());
        buff.append("|configFile: ");
        buff.append(configFile);
        buff.append("]");

        return buff.toString();
    }
}
