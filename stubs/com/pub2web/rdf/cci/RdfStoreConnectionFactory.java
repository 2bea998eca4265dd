// Stand-in for the maker's RDF store, reached through a JCA CCI resource adapter (not to be had).
// The store's work is done in-process with Jena: its data and its lens descriptions are models
// handed in by the application's wiring.
package com.pub2web.rdf.cci;

import com.hp.hpl.jena.rdf.model.Model;
import java.util.HashMap;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.IndexedRecord;
import javax.resource.cci.MappedRecord;
import javax.resource.cci.RecordFactory;

public class RdfStoreConnectionFactory {
    private Model dataModel;
    private Model lenses;

    public void setDataModel(Model dataModel) {
        this.dataModel = dataModel;
    }

    public void setLenses(Model lenses) {
        this.lenses = lenses;
    }

    public RecordFactory getRecordFactory() {
        return new RecordFactory() {
            public MappedRecord createMappedRecord(String name) {
                return new StoreRecord(name);
            }

            public IndexedRecord createIndexedRecord(String name) throws ResourceException {
                throw new ResourceException("Indexed records are not supported");
            }
        };
    }

    public Connection getConnection() throws ResourceException {
        if (dataModel == null || lenses == null) {
            throw new ResourceException("The store has no data or no lenses");
        }
        return new StoreConnection(dataModel, lenses);
    }

    /**
     * A record of named values.
     */
    static class StoreRecord extends HashMap implements MappedRecord {
        private static final long serialVersionUID = 1L;
        private String name;
        private String description;

        StoreRecord(String name) {
            this.name = name;
        }

        public String getRecordName() {
            return name;
        }

        public void setRecordName(String name) {
            this.name = name;
        }

        public String getRecordShortDescription() {
            return description;
        }

        public void setRecordShortDescription(String description) {
            this.description = description;
        }

        @Override
        public StoreRecord clone() {
            return (StoreRecord) super.clone();
        }
    }
}
