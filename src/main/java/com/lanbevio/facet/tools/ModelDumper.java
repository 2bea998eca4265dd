/*
 * Command-line tool that copies one named model from a Jena relational store into an RDF/XML file.
 * main chooses a configuration from the arguments: a properties file, seven positional values, or
 * built-in defaults. The constructor copies the configuration's seven values into fields.
 * createDataFiles then opens a JDBC connection, wraps it in a Jena DBConnection, opens the named
 * model, and writes it in abbreviated RDF/XML as UTF-8. It closes every resource it opened,
 * whether or not the write succeeds.
 */
package com.lanbevio.facet.tools;

import com.hp.hpl.jena.db.DBConnection;
import com.hp.hpl.jena.db.ModelRDB;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFWriter;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Main class for the utility used to dump a Jena RDB store to an RDF file.
 */
public class ModelDumper
{
    /**
     * Name of the Jena writer format passed to getWriter.
     */
    private static final String SERIALIZATION_LANGUAGE = "RDF/XML-ABBREV";
    private static final String CHAR_ENCODING = "UTF8";
    /**
     * main compares these flags with args[0] to choose the configuration source.
     */
    private static final String COMMAND_LINE = "-params";
    private static final String FILE_CONFIG = "-file";

    private String storeJdbcDriver;
    private String storeJdbcUrl;
    private String storeJdbcUser;
    private String storeJdbcPassword;
    private String storeDatabaseType;

    private String outputFile;
    private String rdfModelName;


    /**
     * Passed as the source class name to the entering and logp calls.
     */
    private static final String CLASS = ModelDumper.class.getName();

    /**
     * Most messages use this level, including errors while closing resources.
     */
    private static final Level LEVEL = Level.INFO;

    private static Logger log = Logger.getLogger("com.lanbevio.facet.tools");

    /**
     * All values are read from the configuration once, here. Later changes to that object have no
     * effect on this dumper.
     */
    public ModelDumper(ModelDumperConfig config)
    {
        initialize(config);
    }

    private void initialize(ModelDumperConfig config)
    {
        log.entering(CLASS, "initialize");

        storeJdbcDriver = config.getStoreJdbcDriver();
        storeJdbcUrl = config.getStoreJdbcUrl();
        storeJdbcUser = config.getStoreJdbcUser();
        storeJdbcPassword = config.getStoreJdbcPassword();
        storeDatabaseType = config.getStoreDatabaseType();

        outputFile = config.getOutputFile();
        rdfModelName = config.getRdfModelName();

        // The config is logged through its toString. In each of the three implementations shown,
        // toString prints asterisks in place of the password.
        log.logp(LEVEL, CLASS, "initialize", "Read config: {0}", config);
    }

    /**
     * Opens resources in this order: SQL connection, DBConnection, model, file writer. If a step
     * fails, the resources opened before it stay non-null and are closed in the finally block in
     * reverse order.
     */
    public void createDataFiles()
            throws UnsupportedEncodingException,
            FileNotFoundException,
            ClassNotFoundException,
            SQLException
    {
        Writer modelWriter = null;
        Model model = null;
        DBConnection dbcon = null;
        Connection conn = null;
        try
        {
            conn = getSQLConnection();
            dbcon = getModelConnection(conn);
            model = ModelRDB.open(dbcon, rdfModelName);

            log.log(LEVEL, "model " + rdfModelName + " size = " +
                    model.size());

            RDFWriter writer = model.getWriter(SERIALIZATION_LANGUAGE);

            // The output file is opened only after the model is open. A database failure therefore
            // never creates or truncates the output file.
            modelWriter = new BufferedWriter(
                            new OutputStreamWriter(
                                new FileOutputStream(outputFile),
                                CHAR_ENCODING));

            writer.write(model, modelWriter, "");
        }
        finally
        {
            // Failures closing the writer, the DBConnection or the SQL connection are caught and
            // logged, so those errors do not stop the remaining closes.
            try
            {
                if (modelWriter != null)
                {
                    log.info("closing modelWriter");
                    modelWriter.close();
                }
            }
            catch (IOException ioe)
            {
                log.log(LEVEL, "Error closing model writer", ioe);
            }
            if (model != null)
            {
                log.info("closing model");
                model.close();
            }
            try
            {
                if (dbcon != null)
                {
                    log.info("closing dbcon");
                    dbcon.close();
                }
            }
            catch (SQLException sqle)
            {
                log.log(LEVEL, "Error closing dbcon", sqle);
            }
            try
            {
                if (conn != null)
                {
                    log.info("closing SQL connection");
                    conn.close();
                }
            }
            catch (SQLException sqle)
            {
                log.log(LEVEL, "Error closing SQL connection", sqle);
            }
        }
    }

    private Connection getSQLConnection()
            throws ClassNotFoundException, SQLException
    {
        // Loads the driver class by name before DriverManager looks for a driver for the URL.
        Class.forName(storeJdbcDriver);

        log.log(LEVEL, "Creating connection to: {0}, user: {1}",
                new Object[] {storeJdbcUrl, storeJdbcUser});

        return DriverManager.getConnection(storeJdbcUrl, storeJdbcUser,
                                            storeJdbcPassword);
    }

    private DBConnection getModelConnection(Connection conn)
    {
        log.log(LEVEL, "Creating model connection to: {0}",
                new Object[] {storeDatabaseType});

        // storeDatabaseType is the Jena database type name, for example "PostgreSQL" in
        // DefaultConfig.
        return new DBConnection(conn, storeDatabaseType);
    }

    /**
     * Prints the usage text to standard output and to the log. It then throws an unchecked
     * exception, so main stops before building a dumper with a null config.
     */
    private static void errorAndExit()
    {
        final String message = getUsageMessage();

        System.out.println(message);
        log.warning(message);
        throw new RuntimeException();
    }

    private static String getUsageMessage()
    {
        StringBuilder message = new StringBuilder(
                "USAGE either java -file [config filename] OR ");

        message.append("java -params "
                    + "[store jdbc driver] "
                    + "[store jdbc url] "
                    + "[username] "
                    + "[password] "
                    + "[database name]");

        message.append("OR no command-line params will run default config");

        return message.toString();
    }

    public static void main(String [] args)
    {
        ModelDumperConfig config = null;

        // Exactly two arguments starting with "-file" selects a properties file, for example
        // "-file dump.properties". "-params" needs exactly eight arguments including the flag.
        // Seven arguments, or any other count except zero, prints usage and throws.
        if (args.length == 2 && args[0].equals(FILE_CONFIG))
        {
            config = new ModelDumperFileConfig(args[1]);
        }
        else if (args.length == 8 && args[0].equals(COMMAND_LINE))
        {
            // Values map by position to the SimpleModelDumperConfig constructor: database type,
            // driver, url, user, password, model name, output file.
            config = new SimpleModelDumperConfig(
                        args[1], // database type
                        args[2], // driver
                        args[3], // url
                        args[4], // username
                        args[5], // password
                        args[6], // RDF model name
                        args[7]); // output file
        }
        else if (args.length == 0)
        {
            config = new DefaultConfig();
        }
        else
        {
            errorAndExit();
        }

        ModelDumper dumper = new ModelDumper(config);
        try
        {
            dumper.createDataFiles();
            log.log(LEVEL, "ModelDumper run completed");
        }
        catch (Exception e)
        {
            System.out.println(getUsageMessage());
            log.warning(getUsageMessage());
            log.log(Level.SEVERE, "Error running ModelDumper", e);
        }
    }

    /**
     * Fixed connection, model and output values, used only when main receives no arguments.
     */
    private static class DefaultConfig implements ModelDumperConfig
    {

        private static final String STORE_JDBC_DRIVER =
            "org.postgresql.Driver";

        private static final String STORE_JDBC_URL =
            "jdbc:postgresql://db.example:5433/rdf_dev";

        private static final String STORE_JDBC_USER =
            "rdf_user";

        private static final String STORE_JDBC_PASSWORD =
            "changeme";

        private static final String STORE_DATABASE_TYPE = "PostgreSQL";

        private static final String OUTPUT_FILE = "/tmp/testDump.rdf";

        private static final String RDF_MODEL_NAME = "metastore";

        @Override
        public String getStoreDatabaseType()
        {
            return STORE_DATABASE_TYPE;
        }

        @Override
        public String getStoreJdbcDriver()
        {
            return STORE_JDBC_DRIVER;
        }

        @Override
        public String getStoreJdbcPassword()
        {
            return STORE_JDBC_PASSWORD;
        }

        @Override
        public String getStoreJdbcUrl()
        {
            return STORE_JDBC_URL;
        }

        @Override
        public String getStoreJdbcUser()
        {
            return STORE_JDBC_USER;
        }

        @Override
        public String getOutputFile()
        {
            return OUTPUT_FILE;
        }

        @Override
        public String getRdfModelName()
        {
            return RDF_MODEL_NAME;
        }

        /**
         * Prints the password field as asterisks.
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
            buff.append("|outputFile: ");
            buff.append(getOutputFile());
            buff.append("|rdfModelName: ");
            buff.append(getRdfModelName());
            buff.append("]");

            return buff.toString();

        }
    }
}
