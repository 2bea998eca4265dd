/*
 * Holds ModelDumper settings given directly as seven strings, in the order ModelDumper.main reads
 * them from the command line. The constructor is the only place the fields are assigned, and the
 * class has no setters, so the values stay fixed for the object's life. Each getter returns its
 * value exactly as passed, null or empty included, with no checks or defaults. Validation of
 * driver, URL and credentials is left to the JDBC and Jena calls ModelDumper makes with them.
 */
package com.lanbevio.facet.tools;

public class SimpleModelDumperConfig implements ModelDumperConfig
{
    /**
     * Private, with no setters, so these values never change after construction.
     */
    private String storeJdbcDriver;
    private String storeJdbcUrl;
    private String storeJdbcUser;
    private String storeJdbcPassword;
    private String storeDatabaseType;

    private String outputFile;
    private String rdfModelName;

    /**
     * Parameter order starts with the database type, not the driver. ModelDumper.main passes
     * args[1] to args[7] in exactly this order, so reordering these parameters changes how the
     * command line is read.
     */
    public SimpleModelDumperConfig(String storeDatabaseType,
                                     String storeJdbcDriver,
                                     String storeJdbcUrl,
                                     String storeJdbcUser,
                                     String storeJdbcPassword,
                                     String rdfModelName,
                                     String outputFile)
    {
        // The assignment order here does not matter. Only the order of the constructor's
        // parameters decides which argument goes where.
        this.storeDatabaseType = storeDatabaseType;
        this.storeJdbcDriver = storeJdbcDriver;
        this.storeJdbcPassword = storeJdbcPassword;
        this.storeJdbcUrl = storeJdbcUrl;
        this.storeJdbcUser = storeJdbcUser;

        this.outputFile = outputFile;
        this.rdfModelName = rdfModelName;
    }

    @Override
    public String getStoreJdbcDriver()
    {
        return storeJdbcDriver;
    }

    @Override
    public String getStoreJdbcUrl()
    {
        return storeJdbcUrl;
    }

    @Override
    public String getStoreJdbcUser()
    {
        return storeJdbcUser;
    }

    @Override
    public String getStoreJdbcPassword()
    {
        return storeJdbcPassword;
    }

    @Override
    public String getStoreDatabaseType()
    {
        return storeDatabaseType;
    }

    @Override
    public String getOutputFile()
    {
        return outputFile;
    }

    @Override
    public String getRdfModelName()
    {
        return rdfModelName;
    }

    /**
     * Prints asterisks for the password so the config can be logged during ModelDumper
     * initialization. The driver, URL, user, database type, model name and output file are printed
     * as given, null included.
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
        buff.append("]");

        return buff.toString();
    }
}
