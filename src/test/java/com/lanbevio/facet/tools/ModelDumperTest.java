/*
 * Exercises the ModelDumper command-line tool and its file configuration. The first test needs a
 * PostgreSQL database at localhost with user and password "facet": it recreates a stored model
 * named "dumper-test" holding one triple, runs ModelDumper.main with "-params" and the connection
 * settings, and reads the output file back as RDF/XML. The second attaches a log handler to the
 * package logger to check that reading a properties file traces the user but not the password
 * value. The third captures standard output to check the usage text printed when too few arguments
 * are given.
 */
package com.lanbevio.facet.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.db.DBConnection;
import com.hp.hpl.jena.db.ModelRDB;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.vocabulary.DC;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.junit.Test;

public class ModelDumperTest {
    private static final String URL = "jdbc:postgresql://localhost:5432/facet";

    @Test
    public void dumpsAStoredModelToRdfXml() throws Exception {
        Class.forName("org.postgresql.Driver");
        DBConnection connection = new DBConnection(URL, "facet", "facet", "PostgreSQL");
        // Any model left by an earlier run is removed, so the stored model holds only the triple
        // added below.
        if (connection.containsModel("dumper-test")) {
            ModelRDB.open(connection, "dumper-test").remove();
        }
        Model stored = ModelRDB.createModel(connection, "dumper-test");
        stored.createResource("http://example.org/dumped").addProperty(DC.title, "Dumped");
        // Model and connection are closed before the tool runs with its own copy of the connection
        // settings.
        stored.close();
        connection.close();

        File file = File.createTempFile("dump", ".rdf");
        // After "-params" come the database type, driver class, JDBC URL, user, password, model
        // name and output path, seven values in all.
        ModelDumper.main(new String[] {"-params", "PostgreSQL", "org.postgresql.Driver", URL, "facet", "facet",
            "dumper-test", file.getPath()});

        Model dumped = ModelFactory.createDefaultModel();
        // The empty base URI is harmless here because the dumped triple uses an absolute URI.
        dumped.read(new FileInputStream(file), "", "RDF/XML");
        assertTrue(dumped.contains(dumped.getResource("http://example.org/dumped"), DC.title, "Dumped"));
    }

    @Test
    public void traceOfTheSettingsFileHidesThePassword() throws Exception {
        File file = File.createTempFile("dumper", ".properties");
        // Files.writeString needs Java 11 or later; the two keys give the user and the password
        // the config reads.
        Files.writeString(file.toPath(), "store.jdbc.user=facet\nstore.jdbc.password=not-for-logs\n");
        Logger logger = Logger.getLogger("com.lanbevio.facet.tools");
        StringBuilder traced = new StringBuilder();
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                // Only each record's parameters are collected, so the assertions below look at
                // traced values, not message text.
                traced.append(Arrays.toString(record.getParameters()));
            }

            public void flush() {
            }

            public void close() {
            }
        };
        // FINER lets the config's finer trace through; a Handler's own level defaults to ALL, so
        // the logger's level alone decides.
        logger.setLevel(Level.FINER);
        logger.addHandler(handler);
        try {
            new ModelDumperFileConfig(file.getPath());
        } finally {
            logger.removeHandler(handler);
            // Removing the handler and setting the level back to null, which makes the logger
            // inherit its parent's level again, keeps this test from changing logging for later
            // tests.
            logger.setLevel(null);
        }
        // The user is expected in the trace as "storeJdbcUser: facet", while the password text
        // must not appear anywhere in it.
        assertTrue(traced.toString(), traced.toString().contains("storeJdbcUser: facet"));
        assertFalse(traced.toString(), traced.toString().contains("not-for-logs"));
    }

    @Test
    public void wrongArgumentsShowTheUsage() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped for a buffer and restored in finally, so a failure cannot leave
        // later output captured.
        System.setOut(new PrintStream(printed));
        try {
            // Two values after "-params" are too few, and a RuntimeException after the usage is
            // tolerated.
            ModelDumper.main(new String[] {"-params", "too", "few"});
        } catch (RuntimeException expected) {
            // the usage has been printed
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString(), printed.toString().startsWith("USAGE either java -file"));
    }
}
