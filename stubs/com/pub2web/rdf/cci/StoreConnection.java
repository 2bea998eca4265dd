// Stand-in for the maker's RDF store (not to be had): a connection to the store's data, whose
// interactions apply a lens to it.
package com.pub2web.rdf.cci;

import com.hp.hpl.jena.db.ModelRDB;
import com.hp.hpl.jena.rdf.model.Model;
import java.sql.SQLException;
import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.cci.Interaction;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.ResultSetInfo;

class StoreConnection implements Connection {
    private final Model dataModel;
    private final Model lenses;
    private boolean closed;

    StoreConnection(Model dataModel, Model lenses) {
        this.dataModel = dataModel;
        this.lenses = lenses;
    }

    public Interaction createInteraction() throws ResourceException {
        if (closed) {
            throw new ResourceException("Connection is closed");
        }
        return new LensInteraction(this, dataModel, lenses);
    }

    public LocalTransaction getLocalTransaction() throws ResourceException {
        throw new NotSupportedException("No transactions");
    }

    public ConnectionMetaData getMetaData() throws ResourceException {
        throw new NotSupportedException("No meta data");
    }

    public ResultSetInfo getResultSetInfo() throws ResourceException {
        throw new NotSupportedException("No result sets");
    }

    public void close() throws ResourceException {
        if (!closed) {
            closed = true;
            dataModel.close();
            if (dataModel instanceof ModelRDB) {
                try {
                    ((ModelRDB) dataModel).getConnection().close();
                } catch (SQLException e) {
                    throw new ResourceException("Unable to close the store", e);
                }
            }
        }
    }
}
