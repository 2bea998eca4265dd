package com.lanbevio.facet.lens.sparql;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QueryParseException;
import com.hp.hpl.jena.query.Syntax;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class allows user defined CustomQueryGenerator implementations
 * which don't implement the CustomQueryGenerator interface
 * to be used by the CustomCollectionLens.  It does this by inspecting
 * the given object for it's public API using java reflection.
 *
 */

class ProxyCustomQueryGenerator
    implements CustomQueryGenerator {
 
    private static final Logger LOG=
	Logger.getLogger(ProxyCustomQueryGenerator.class);

    /**
     * A public method qualifies when it has one of these names and its return type is assignable
     * to one of these types, so a Query subtype also qualifies.
     */
    private static final Set<String> NAMES;
    private static final Set<Class<?>> RETURN_TYPES;

    private Object target=null;
    private Method method=null;

    static {
	Set<String> set=new HashSet<String>();

	set.add("getQuery");
	set.add("getQueryString");

	NAMES=Collections.unmodifiableSet(set);

	Set<Class<?>> cl=new HashSet<Class<?>>();

	cl.add(Query.class);
	cl.add(String.class);

	RETURN_TYPES=Collections.unmodifiableSet(cl);
    }

    /**
     * Returns a CustomQueryGenerator for the given object.
     * If the object already implements the interface, or null
     * is given as the argument, no proxy is generated.  Otherwise,
     * if a suitable public method exists, then a proxy is returned that can
     * be used in it's place.
     * @param o The object for which a proxy is required.
     * @return a CustomQueryGenerator that can be used for the given
     *	object.
    */
 
    static CustomQueryGenerator getCustomQueryGenerator(Object o) {

	CustomQueryGenerator gen=null;

	if (o instanceof CustomQueryGenerator) {
	    gen=(CustomQueryGenerator)o;
	}

	if (gen==null&&o!=null) {
	    Class<?> cl=o.getClass();
	    Method method=null;

	    // getMethods covers public and inherited methods only. When several qualify, each later
	    // match replaces the earlier one.
	    methods:
	    for (Method m : cl.getMethods()) {
		if (NAMES.contains(m.getName())) {
		    Class<?> t=m.getReturnType();

		    for (Class<?> c: RETURN_TYPES) {
			if (c.isAssignableFrom(t)) {
			    method=m;
			    continue methods;
			}
		    }
		}
	    }

	    // Null when no method qualifies, so the caller receives null.
	    if (method!=null)
		gen=new ProxyCustomQueryGenerator(o,method);
	}

	return gen;
    }

    private ProxyCustomQueryGenerator(Object target,Method m) {
	this.target=target;
	this.method=m;

	if (LOG.isDebugEnabled()) {
	    LOG.log(Level.DEBUG,
		    MessageFormat.format("proxying {0}",target));
	}
    }

    public Query getQuery() throws QueryParseException {

	LOG.log(Level.DEBUG,"getQuery()");

	Object o=getProxyQuery();

	// A String result is parsed through getQueryString, which calls the target method a second
	// time.
	if (o instanceof String) {
	    o=QueryFactory.create(getQueryString(),Syntax.syntaxARQ);
	}

	// Null when the target call failed or returned null.
	return (Query)o;
    }

    public String getQueryString () {

	LOG.log(Level.DEBUG,"getQueryString()");

	Object o=getProxyQuery();

	if (o instanceof Query) {
	    // A Query result is written out in ARQ syntax, the same syntax used for parsing.
	    o=((Query)o).toString(Syntax.syntaxARQ);
	}

	return (String)o;
    }

    private Object getProxyQuery() {
	Object o=null;

	try {
	    // Exceptions from the call are logged and turned into a null result.
	    o=method.invoke(target,(Object[])null);
	}
	catch (Exception e) {
	    LOG.log(Level.ERROR,"unable to invoke proxy",e);
	}

	return o;
    }
}
