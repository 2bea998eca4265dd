/*
 * Base for delegates that keep a base URI and release data models together with their database
 * connections. close takes a model apart: a database-backed model has its connection closed
 * directly. For a model over a union graph, the base graph and the sub-graphs are searched,
 * recursing into nested unions, so that each database graph's connection is closed before the
 * model itself. Subclasses supply the data model factory that getModel asks for a model matching a
 * lens id.
 */
package com.lanbevio.facet.delegate;

import com.hp.hpl.jena.db.GraphRDB;
import com.hp.hpl.jena.db.IDBConnection;
import com.hp.hpl.jena.db.ModelRDB;
import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.compose.MultiUnion;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.impl.ModelCom;
import com.lanbevio.facet.data.DataModelFactory;

import java.sql.SQLException;
import java.util.logging.Logger;

public abstract class AbstractModelDelegate {

    private String baseURI;
    private Logger logger = Logger.getLogger(getClass().getPackage().getName());

    public AbstractModelDelegate(String baseURI) {
        this.baseURI = baseURI;
    }

    /**
     * Null is ignored; the isClosed check lets a model that is already closed pass without a
     * second close.
     */
    protected void close(Model model) {
        if (model!=null) {
            if (model instanceof ModelRDB) {
                closeConnection(((ModelRDB)model).getConnection());
            }
            else if (model instanceof ModelCom) {
                Graph graph = ((ModelCom)model).getGraph();
                closeUnionGraphConnection(graph);
            }

            if (!model.isClosed()) {
                model.close();
            }
        }
    }

    private void closeUnionGraphConnection(Graph g) {
        // Anything that is not a union graph, including null, is only logged.
        if ((g !=null) && (g instanceof MultiUnion)) {

            MultiUnion uGraph = (MultiUnion) g;

            // The base graph is kept apart from the sub-graph list and is handled by the same
            // rules.
            if (uGraph.getBaseGraph() instanceof GraphRDB ) {
                GraphRDB dbGraph = (GraphRDB)uGraph.getBaseGraph();
                closeConnection(dbGraph.getConnection());
            }
            else if (uGraph.getBaseGraph() instanceof MultiUnion ) {
                logger.fine("Closing inner union model IDBConnection");
                //recurse over inner union model
                closeUnionGraphConnection(uGraph.getBaseGraph());

            }
            for (Graph subGraph : uGraph.getSubGraphs()) {
                if (subGraph instanceof GraphRDB ) {
                    GraphRDB dbGraph = (GraphRDB)subGraph;
                    logger.fine("Closing sub model IDBConnection");
                    closeConnection(dbGraph.getConnection());
                }
                else if (subGraph instanceof MultiUnion) {
                    logger.fine("Closing inner union model IDBConnection");
                    //recurse over inner union model
                    closeUnionGraphConnection(subGraph);
                }
            }
        }
        else {
            logger.fine("Not a union model");
        }
    }
    private void closeConnection(IDBConnection conn) {
        try {
            logger.fine("Closing IDBConnection");
            // Failures are logged and not rethrown, so closing the rest of a model still goes
            // ahead.
            conn.close();
        }
        catch (SQLException e) {
            logger.warning("Got SQLException while trying to close connection : "+e.getMessage());
            e.printStackTrace();
        }
    }
    protected Model getModel(String lensId) {
        // Each call asks the factory for a model; callers in this package release it with close.
        return getDataModelFactory().getModelFor(lensId);
    }

    abstract protected DataModelFactory getDataModelFactory();

    protected String getBaseURI() {
        return baseURI;
    }

    protected final String className() {
        return getClass().getName();
    }

    protected Logger getLogger() { return logger; }

}
