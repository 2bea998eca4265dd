/*
 * At web-application start-up, registers the application's /WEB-INF/facet directory with Jena's
 * process-wide FileManager. Model files named by relative path can then be found there by later
 * loads.
 */
package com.lanbevio.facet.servlet;

import com.hp.hpl.jena.util.FileManager;
import com.hp.hpl.jena.util.LocatorFile;

import java.text.MessageFormat;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class FacetContextListener
    implements ServletContextListener
{
    private static final Logger LOG =
            Logger.getLogger(FacetContextListener.class);

    public void contextDestroyed(ServletContextEvent event) {
    }

    public void contextInitialized(ServletContextEvent event) {
        String path = event.getServletContext().getRealPath("/WEB-INF/facet");
        LocatorFile locator = new LocatorFile(path);
        // The locator is added to a global FileManager, not one owned by this listener.
        // contextDestroyed does nothing, so the locator is still registered after shutdown.
        FileManager.get().addLocator(locator);
        LOG.log(Level.INFO, MessageFormat.format(
                "Configured Facet directory as {0}", path));
    }
}
