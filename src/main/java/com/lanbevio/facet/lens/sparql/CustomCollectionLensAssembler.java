package com.lanbevio.facet.lens.sparql;

import com.hp.hpl.jena.assembler.exceptions.AssemblerException;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.lanbevio.facet.lens.Lens;
import com.lanbevio.facet.lens.LensAssembler;
import com.lanbevio.facet.vocabulary.LENS;
import com.pub2web.spring.util.SpringHelper;

import java.text.MessageFormat;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Builds CustomCollectionLens instances from lens configuration. The query generator is looked up
 * as a Spring bean first, then created from its class name.
 */
public class CustomCollectionLensAssembler extends LensAssembler
    implements ApplicationContextAware {

    /**
     * Fixed caching flag with a no-argument constructor.
     */
    public static class Caching extends CustomCollectionLensAssembler {
	public Caching() {
	    super(true);
	}
    }

    public static class NoCaching extends CustomCollectionLensAssembler {
	public NoCaching() {
	    super(false);
	}
    }

    private static final Logger LOG=
	Logger.getLogger(CustomCollectionLensAssembler.class);

    /** a spring context to be used to obtain a query generator bean */
    private static ApplicationContext defaultSpringCtx=null;

    /**
     * Taken from the shared default at construction. An instance created before any context is set
     * starts with null and can only create generators from class names.
     */
    private ApplicationContext springCtx=null;

    public CustomCollectionLensAssembler() {
	this(false);
    }

    public CustomCollectionLensAssembler(boolean caching) {
	super(caching);
	springCtx=defaultSpringCtx;
    }

    public void setApplicationContext(ApplicationContext ctx) {

	LOG.log(Level.DEBUG,
		MessageFormat.format("setApplicationContext({0})",ctx));

	// Only this instance's context is replaced. The static default is set once, by the first call,
	// and never replaced after that.
	springCtx=ctx;

	// The first context set becomes the default for instances
	// created afterwards.
	synchronized(CustomCollectionLensAssembler.class) {
	    if (defaultSpringCtx==null)
		defaultSpringCtx=ctx;
	}
    }

    @Override
    protected Resource getType() {
        return LENS.CUSTOM_COLLECTION_LENS;
    }

    @Override
    protected Lens createLens(Resource resource,String id) {

	LOG.log(Level.DEBUG,
		MessageFormat.format("createLens({0},{1})",resource,id));

	CustomQueryGenerator queryGenerator=getQueryGenerator(resource);
	Property property=getCollectionProperty(resource);

	// Both the impl property and the collection property are required. A missing or unloadable
	// generator ends assembly with AssemblerException.
	if (queryGenerator==null||property==null) {
	    throw new AssemblerException(resource,
					 "CustomCollectionLens missing impl property or collection property");
	}
	return new CustomCollectionLens(id,property,queryGenerator);
    }

    /**
     * Returns the CustomQueryGenerator configured for the lens represented
     * by the provided lens resource.
     * @param resource the lens configuration.
     * @return the CustomQueryGenerator for this lens.
     */
    protected CustomQueryGenerator getQueryGenerator(Resource resource) {

	CustomQueryGenerator queryGenerator=null;

 	// Without LENS.IMPL this returns null, and createLens then fails.
 	if (resource.hasProperty(LENS.IMPL)) {
	    LOG.log(Level.DEBUG,"Reading impl classname from lens config");

	    Literal classNameLiteral=getRequiredLiteral(resource,LENS.IMPL);
	    String className=classNameLiteral.getLexicalForm();
	    if (springCtx!=null) {
		queryGenerator=getQueryGeneratorFromApplicationContext(className); 
	    }
	    // Falls back to class-name loading when there is no Spring context or no usable bean was
	    // found under that name.
	    if(queryGenerator==null)
		queryGenerator=createQueryGenerator(className); 
	}

        return queryGenerator;
    }

    /** Get the spring bean using the beanName.
     * @param beanName the name of the spring bean, which implements the
     *      CustomQueryGenerator.
     * @return the query generator implementation bean instance. If one cannot
     *      be found, returns null.
     */
    private CustomQueryGenerator getQueryGeneratorFromApplicationContext(String beanName) {

	LOG.log(Level.DEBUG,
		MessageFormat.format("getQueryGeneratorFromApplicationContext({0})",beanName));

	CustomQueryGenerator gen=null;
	SpringHelper h=new SpringHelper(springCtx);
	Object o=h.getSpringBean(beanName,Object.class);

	// A bean that does not implement the interface is wrapped through reflection. A null result
	// lets the caller fall back to loading by class name.
	if (o instanceof CustomQueryGenerator)
	    gen=(CustomQueryGenerator)o;
	else
	    gen=ProxyCustomQueryGenerator.getCustomQueryGenerator(o);

	return gen;
    }

    /**
     * Returns a instance of the class provided.
     * @param className the name of a class that implements the CustomQueryGenerator
     *      interface.
     * @return instance of the class provided.  If the class cannot be found
     *      or instantiated, returns null.
     */
    private CustomQueryGenerator createQueryGenerator(String className) {

	LOG.log(Level.DEBUG,
		MessageFormat.format("createQueryGenerator({0})",className));

	CustomQueryGenerator queryGenerator=null;
        // Instantiate the configured query class.
        try {
            Class cl=Class.forName(className);
	    // A class that does not implement CustomQueryGenerator gives null here. No reflective
	    // proxy is tried on this path.
	    if (CustomQueryGenerator.class.isAssignableFrom(cl)) {
		// Needs a public no-argument constructor. Any failure is logged and gives null rather than
		// an exception.
		queryGenerator=(CustomQueryGenerator)cl.newInstance();
	    }
        }
        catch (InstantiationException e) {
            LOG.log(Level.ERROR,
		    MessageFormat.format("Error instantiating CustomQueryGenerator class {0}",className),e);
        }
        catch (IllegalAccessException e) {
            LOG.log(Level.ERROR,
		    MessageFormat.format("Error instantiating CustomQueryGenerator class {0}",className),e);
        }
        catch (ClassNotFoundException e) {
            LOG.log(Level.ERROR,
		    MessageFormat.format("Could not find CustomQueryGenerator class {0}",className),e);
        }
	catch (RuntimeException e) {
	     LOG.log(Level.ERROR,
		     MessageFormat.format("Error instantiating CustomQueryGenerator class {0}",className),e);
       }
	return queryGenerator;
    }

    /**
     * Returns the collection property for this lens based on the provided lens resource.
     * @param resource the lens configuration.
     * @return the Property configured to be used for this lens.
     */
    protected Property getCollectionProperty(Resource resource) {

	Property property=null;

        if (resource.hasProperty(LENS.COLLECTION)) {
	    LOG.log(Level.DEBUG,"Reading collection property name from lens config");

            Resource propertyResource=getRequiredResource(resource,LENS.COLLECTION);
	    // The property is created in the configuration resource's own model, from the URI of the
	    // configured resource.
	    property=resource.getModel().createProperty(propertyResource.getURI());
        }

	return property;
    }

}
