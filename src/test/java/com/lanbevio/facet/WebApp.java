/*
 * Runs the web application from src/main/webapp under Jetty for the tests. Before the server
 * starts, the "metastore" model of the local PostgreSQL is reset to the sample data. The server is
 * held in a static field and start is synchronized, so one server per JVM is shared by every test
 * class. uri, get and post then reach it on its loopback port.
 */
package com.lanbevio.facet;

import com.hp.hpl.jena.db.DBConnection;
import com.hp.hpl.jena.db.ModelRDB;
import com.hp.hpl.jena.rdf.model.Model;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The web application of src/main/webapp under Jetty on a free loopback port, over the
 * "metastore" model of the local PostgreSQL, refilled from the sample data at each start.
 */
public class WebApp {
    /**
     * Database that the resetStore connection uses, with user and password "facet".
     */
    static final String DB_URL = "jdbc:postgresql://localhost:5432/facet";
    static final String WEBAPP = "src/main/webapp";
    private static Server server;
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    public static synchronized void start() throws Exception {
        // Later calls do nothing, so the store is reset only on the first start.
        if (server != null) {
            return;
        }
        // Runs before the server starts, so the web application reads freshly loaded data.
        resetStore();
        // Port 0 lets the system pick a free port; uri reads back the port actually bound.
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        // Annotation scanning is placed before jetty-web.xml processing in the server's
        // configuration list.
        Configuration.ClassList.setServerDefault(server).addBefore(
                JettyWebXmlConfiguration.class.getName(), AnnotationConfiguration.class.getName());
        WebAppContext context = new WebAppContext(WEBAPP, "/");
        // Classes are loaded from the test classpath before the webapp's own, so both share the
        // same library classes.
        context.setParentLoaderPriority(true);
        // Only jars named apache-jsp-* on the container classpath are scanned, which is where
        // Jetty finds the JSP support.
        context.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern",
                ".*/apache-jsp-[^/]*\\.jar$");
        // A failure while deploying makes server.start throw, so tests stop at once instead of
        // receiving error pages.
        context.setThrowUnavailableOnStartupException(true);
        server.setHandler(context);
        server.start();
    }

    /** Replaces the stored "metastore" model with the sample data. */
    public static void resetStore() throws Exception {
        // Loads the PostgreSQL JDBC driver before the connection is opened.
        Class.forName("org.postgresql.Driver");
        DBConnection connection = new DBConnection(DB_URL, "facet", "facet", "PostgreSQL");
        try {
            // Any existing model is removed first, so the new one holds only the sample data.
            if (connection.containsModel("metastore")) {
                ModelRDB.open(connection, "metastore").remove();
            }
            Model model = ModelRDB.createModel(connection, "metastore");
            try (InputStream in = new FileInputStream(WEBAPP + "/WEB-INF/facet/sample-data.rdf")) {
                // The empty base URI means the sample file must use absolute URIs.
                model.read(in, "");
            }
            model.close();
        } finally {
            // The connection is closed even when loading fails.
            connection.close();
        }
    }

    static URI uri(String path) {
        // Valid only after start, because server is null until then; the first connector is the
        // one created from the loopback address.
        return URI.create("http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + path);
    }

    public static HttpResponse<String> get(String path) throws Exception {
        return CLIENT.send(HttpRequest.newBuilder(uri(path)).build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Takes a builder so callers can set method, headers and body; only the address is required to
     * come from uri.
     */
    public static HttpResponse<String> post(HttpRequest.Builder request) throws Exception {
        return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }
}
