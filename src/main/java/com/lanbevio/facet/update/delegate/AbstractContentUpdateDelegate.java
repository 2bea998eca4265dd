/*
 * Applies a submitted RDF model as an edit to an item's current content. It reads the current
 * statements through a ContentDelegate and computes statements to insert (incoming minus current)
 * and to delete (current minus incoming). It hands both sets to a ModelUpdater, supplied by a
 * subclass, on the model opened for the lens. delete instead removes the item's current
 * statements. Both paths build a context map carrying the item id before reading, and subclasses
 * supply the updater and the data model factory.
 */
package com.lanbevio.facet.update.delegate;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.shared.JenaException;
import com.lanbevio.facet.content.Identifiable;
import com.lanbevio.facet.data.DataModelFactory;
import com.lanbevio.facet.delegate.AbstractModelDelegate;
import com.lanbevio.facet.delegate.ContentDelegate;
import com.lanbevio.facet.lens.MissingLensException;
import com.lanbevio.facet.lifecycle.ContentGoneException;
import com.lanbevio.facet.lifecycle.ContentMovedException;
import com.lanbevio.facet.lifecycle.ContentNotFoundException;
import com.lanbevio.facet.update.data.ModelUpdater;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public abstract class AbstractContentUpdateDelegate extends AbstractModelDelegate
        implements ContentUpdateDelegate {
    private ContentDelegate delegate;
    private Model dataModels;
    /**
     * Set to true by any update that finds a difference. Nothing in this class sets it back to
     * false, so once true it stays true for the instance.
     */
    private boolean hasModelChanged = false;

    public AbstractContentUpdateDelegate(Model dataModels,
                                         ContentDelegate delegate,
                                         String baseURI) {
        super(baseURI);
        this.delegate = delegate;
        this.dataModels = dataModels;
    }

    public void update(String identifier, String lens, UpdateRequest updateRequest)
            throws ContentModificationException, InvalidDataException,
            ContentGoneException,
            ContentMovedException, ContentNotFoundException,
            MissingLensException {
        update(identifier, lens, null, updateRequest);
    }

    public void update(String identifier, String lens, Map<String, String> ctx,
                       UpdateRequest updateRequest) throws ContentModificationException,
            InvalidDataException, ContentGoneException,
            ContentMovedException, ContentNotFoundException,
            MissingLensException {
        final String METHOD = "update";
        // A copy, so the caller's map is left unchanged. The item entry is put last and replaces
        // any item entry the caller passed.
        Map<String, String> context = new HashMap<String, String>();
        if (ctx != null) {
            context.putAll(ctx);
        }
        context.put("item", identifier);
        Model current = delegate.getRDF(identifier, lens, context);
        Model incoming = updateRequest.getModel();
        getLogger().logp(Level.FINER, className(), METHOD,
                "Parsed submitted data into update model: {0}", incoming);
        Model mainModel = null;
        // Example: current {a, b} and incoming {b, c} give insert {c} and delete {a}, so the flag
        // is set. The differences are computed again for the updater below.
        if (!getInsertModel(current, incoming).isEmpty()
                || !getDeleteModel(current, incoming).isEmpty()) {
            setHasModelChanged(true);
        }
        try {
            // Opened inside the try so the finally closes it. If getModel throws, mainModel is
            // still null when close runs.
            mainModel = getModel(lens);
            ModelUpdater modelUpdater = getModelUpdater(mainModel);
            getLogger().logp(Level.FINEST, className(), METHOD,
                    "Updating using model updater");
            modelUpdater.update(getInsertModel(current, incoming),
                    getDeleteModel(current, incoming));
        } catch (JenaException e) {
            throw new ContentModificationException(identifier,
                                                   "Unable to update model", e);
        } finally {
            close(mainModel);
        }
    }

    public void update(Identifiable item, String lens, UpdateRequest updateRequest)
            throws ContentModificationException, InvalidDataException,
            ContentGoneException,
            ContentMovedException, ContentNotFoundException,
            MissingLensException {
        update(item.getId(), lens, null, updateRequest);
    }

    /**
     * Holds statements present in incoming but not in stored, so an identical pair gives an empty
     * model. The result is logged at FINER through exiting.
     */
    public Model getInsertModel(Model stored, Model incoming) {
        Model insertModel = incoming.difference(stored);
        getLogger().exiting(className(), "getInsertModel", insertModel);
        return insertModel;
    }

    public void delete(String identifier, String lens, 
           Map<String, String> ctx) throws MissingLensException,ContentNotFoundException{
        Map<String, String> context = new HashMap<String, String>();
        if (ctx != null) {
            context.putAll(ctx);
        }
        context.put("item", identifier);
        // Opened before the try, so a failure to open it skips the finally.
        Model model = getModel(lens);
        try {
            Model delete = delegate.getRDF(identifier, lens, context);
            model.remove(delete);
        } catch (ContentGoneException e) {
            throw new ContentNotFoundException(identifier);
        } catch (ContentMovedException e) {
            throw new ContentNotFoundException(identifier);
        } catch (ContentNotFoundException e) {
            throw new ContentNotFoundException(identifier);
        } finally {
            close(model);
        }
    }

    public boolean getHasModelChanged() {
        return hasModelChanged;
    }

    protected void setHasModelChanged(boolean changed) {
        this.hasModelChanged = changed;
    }

    /**
     * Holds statements in stored but absent from incoming, so properties left out of a submission
     * are deleted on update.
     */
    public Model getDeleteModel(Model stored, Model incoming) {
        Model deleteModel = stored.difference(incoming);
        getLogger().exiting(className(), "getDeleteModel", deleteModel);
        return deleteModel;
    }

    protected Model getDataModels() {
        return dataModels;
    }

    protected abstract ModelUpdater getModelUpdater(Model model);

    protected abstract DataModelFactory getDataModelFactory();

}
