// Stand-in for the maker's RDF store, reached through a JCA CCI resource adapter (not to be had).
// The store's work is done in-process with Jena: its data is the model that a Jena assembler
// description names (opened for each connection), its lenses a model of lens descriptions, both
// handed in by the application's wiring.
package com.pub2web.rdf.cci;

import com.hp.hpl.jena.assembler.Assembler;
import com.hp.hpl.jena.rdf.model.Model;
import java.util.HashMap;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.IndexedRecord;
import javax.resource.cci.MappedRecord;
import javax.resource.cci.RecordFactory;

public class RdfStoreConnectionFactory {
    private Model dataModels;
    private String modelURI;
    private Model lenses;

    /**
     * Assembler descriptions of the store's data models.
     */
    public void setDataModels(Model dataModels) {
        this.dataModels = dataModels;
    }

    /**
     * The data model's description in the data models.
     */
    public void setModelURI(String modelURI) {
        this.modelURI = modelURI;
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
        if (dataModels == null || modelURI == null || lenses == null) {
            throw new ResourceException("The store has no data or no lenses");
        }
        try {
            return new StoreConnection(Assembler.general.openModel(dataModels.getResource(modelURI)), lenses);
        } catch (RuntimeException e) {
            throw new ResourceException("Unable to open " + modelURI, e);
        }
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
