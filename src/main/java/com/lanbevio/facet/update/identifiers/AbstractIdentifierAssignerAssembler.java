/*
 * Gives assemblers a shared logger, named after the concrete subclass because getClass() is
 * resolved at runtime.
 */
package com.lanbevio.facet.update.identifiers;

import com.hp.hpl.jena.assembler.assemblers.AssemblerBase;

import java.util.logging.Logger;

public abstract class AbstractIdentifierAssignerAssembler extends AssemblerBase {

    private Logger logger = Logger.getLogger( getClass().getName() );
    
    protected Logger getLogger() {
        return logger;
    }

}
