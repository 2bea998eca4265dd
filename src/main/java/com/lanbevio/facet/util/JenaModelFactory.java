/*
 * Lazily loads two Jena models, data models and lenses, from files under a set base directory and
 * returns the same instances afterwards. Both load together on first access and are never
 * reloaded, so the setters only matter before the first getter call. Getters lock the factory, and
 * loading also locks FileManager.class because it changes the shared global FileManager.
 */
package com.lanbevio.facet.util;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.util.FileManager;
import com.hp.hpl.jena.util.Locator;
import com.hp.hpl.jena.util.LocatorFile;

import java.util.Iterator;

/**
 * This is a factory for jena models involved in the facet operation.
 */
public class JenaModelFactory
{
    /**
     * Stays null until setFacetBaseDir is called; it is passed as is to LocatorFile.
     */
    private String baseDir = null;
    private String dataModelsFile = "dataModels.rdf";
    private String lensesFile = "lenses.rdf";
    private Model  dataModels = null;
    private Model  lenses = null;
    
    public JenaModelFactory()
    {
    }

    public void setFacetBaseDir(String path)
    {
        this.baseDir = path;
    }
    
    public String getFacetBaseDir()
    {
        return baseDir;
    }
    
    public void setDataModelsFilename(String filename)
    {
        this.dataModelsFile = filename;
    }
    
    public String getDataModelsFilename()
    {
        return this.dataModelsFile;
    }
    
    public void setLensesFilename(String filename)
    {
        this.lensesFile = filename;
    }
    
    public String getLensesFilename()
    {
        return this.lensesFile;
    }
    
    public synchronized Model getDataModels()
    {
        if (dataModels == null)
        {
            // Loads both models, so a later getLenses finds lenses already set.
            init();
        }
        return dataModels;
    }

    public synchronized Model getLenses()
    {
        if (lenses == null)
        {
            init();
        }
        return lenses;
    }

    /**
     * Initialize the data models and lens models.
     */
    private void init()
    {
        Locator loc = new LocatorFile(baseDir);
        
        // the mapping model (metadata model) and lenses are loaded via a FileManager into models
        synchronized (FileManager.class)
        {
            FileManager fm = FileManager.get();
            
            // The locator is added only if no equal one is registered, so several loads for the
            // same directory do not stack duplicate locators on the global FileManager.
            boolean found = false;
            Iterator<Locator> it = fm.locators();
            while (!found && it.hasNext())
            {
                found |= loc.equals(it.next());
            }
            if (!found)
            {
                fm.addLocator(loc);
            }
            
            // File names are resolved through all of the FileManager's locators, including the one
            // for baseDir.
            dataModels = fm.loadModel(dataModelsFile);
            lenses = fm.loadModel(lensesFile);
        }
    }
}
