package com.lanbevio.facet.update.data;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.util.CollectionFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Deletes blank nodes if they become orphaned due to deletion of their referent.
 * 
 */
public class BlankNodeDeleterDAO {
    private Model storedModel;
    private Logger logger = Logger.getLogger(getClass().getPackage().getName());

    public BlankNodeDeleterDAO(Model storedModel) {
        this.storedModel = storedModel;
    }
    
    /**
     * For each statement supplied by deleteModel whose subject is a URI resource, every stored
     * statement with the same subject and predicate whose object is an anon node is deleted,
     * together with all statements reachable from that anon node through further anon nodes.
     * Statements in deleteModel whose subject is an anon node are ignored.
     * 
     * @param deleteModel
     */
    public void applyDeletes(Model deleteModel) {
        StmtIterator deleteModelIter = deleteModel.listStatements();
        // Removals are collected first and applied at the end, so storedModel is not changed while
        // its statement iterators are still open.
        List<Statement> remList = new ArrayList<Statement>();
        while (deleteModelIter.hasNext()) {
            Statement deleteModelStmt = deleteModelIter.nextStatement();
            // Check subject is a URI for which we need to look through its properties.
            if (!deleteModelStmt.getSubject().isURIResource()) {
                continue;
            }
            // Looked up in storedModel, so the properties listed below are the stored ones, not
            // those in deleteModel.
            Resource res = storedModel.getResource(deleteModelStmt.getSubject().getURI());
            // equivalent of subj p obj in WHERE clause of SPARQL.
            StmtIterator resStmtIterator = res.listProperties(deleteModelStmt.getPredicate());
            while (resStmtIterator.hasNext()) {
                Statement resStmt = resStmtIterator.nextStatement();
                logger.fine("ORIGINAL statement is " + resStmt.toString());
                // Every stored anon object under this subject and predicate is taken, whatever
                // object the deleteModel statement names.
                if (resStmt.getObject().isAnon()) {
                    Model anonModel = reachableClosure((Resource)resStmt.getObject());
                    StmtIterator anonIter = anonModel.listStatements();
                    while (anonIter.hasNext()) {
                        Statement anonStmt = anonIter.nextStatement();
                        logger.fine("REMLIST adding " + anonStmt.toString());
                        remList.add(anonStmt);
                    }
                    // The linking statement is removed only when the blank node has statements of
                    // its own; a blank node without properties keeps its link.
                    if (anonModel != null && !anonModel.isEmpty()) {
                        remList.add(resStmt);
                        logger.fine("REMLIST adding " + resStmt.toString());
                    }
                }
            }
        }
        removeFromStoredModel(remList);
    }

    private void removeFromStoredModel(List<Statement> remList) {
        Iterator<Statement> remIter = remList.iterator();
        while (remIter.hasNext()) {
            Statement s = remIter.next();
            storedModel.remove(s);
        }
    }
    
    // Returns a new model containing all statements reachable from the 
    // specified root (a resource) through anon nodes
    public static Model reachableClosure(Resource root) {
        // The result is a separate new model, empty when root has no properties. URI objects are
        // recorded but never followed.
        Model m = ModelFactory.createDefaultModel();
        Set seen = CollectionFactory.createHashedSet();
        List queue = new LinkedList();
        
        queue.add( root );
        while (!queue.isEmpty()) {
            // Taking from the head makes this a breadth-first walk.
            Resource r = (Resource) queue.remove( 0 );
            // The seen set stops loops between blank nodes and repeat visits to a node reached by
            // two paths.
            if ( !seen.contains( r ) ) {
                seen.add( r );
                StmtIterator i = r.listProperties();
                while (i.hasNext()) {
                    Statement s = i.nextStatement();
                    // we add the statement to the closure model whether or not the
                    // object is a resource, because we need to observe the
                    // (r P:p O) statement regardless of whether O is a resource or not.
                    m.add( s );
                    if (s.getObject().isAnon()) {
                        queue.add( s.getObject() );
                    }
                }
            }   
        }
        return m;
    }

}
