/*
 * Builds content items by loading the data model for a lens, checking the requested identifier
 * against it, applying the lens to derive a model, and serializing that result with the base URI.
 * The single-item path goes through getRDF and then serialize. The two batch methods load one
 * model and one lens, then loop over the identifiers, dropping any identifier whose check or lens
 * application fails instead of failing the whole batch. Every path that opens a model closes it in
 * a finally block through the inherited close. Subclasses supply the lens factory and the data
 * model factory, and may override validateDataModel and the serializer factory.
 */
package com.lanbevio.facet.delegate;

import com.hp.hpl.jena.rdf.model.Model;
import com.lanbevio.facet.content.ContentItem;
import com.lanbevio.facet.content.Identifiable;
import com.lanbevio.facet.content.IdentifierUtils;
import com.lanbevio.facet.data.DataModelFactory;
import com.lanbevio.facet.data.ResourceFinder;
import com.lanbevio.facet.data.ResourceFinderImpl;
import com.lanbevio.facet.lens.InvalidLensException;
import com.lanbevio.facet.lens.Lens;
import com.lanbevio.facet.lens.LensFactory;
import com.lanbevio.facet.lens.MissingLensException;
import com.lanbevio.facet.lifecycle.ContentGoneException;
import com.lanbevio.facet.lifecycle.ContentMovedException;
import com.lanbevio.facet.lifecycle.ContentNotFoundException;
import com.lanbevio.facet.serializer.DefaultModelSerializerFactory;
import com.lanbevio.facet.serializer.ModelSerializer;
import com.lanbevio.facet.serializer.ModelSerializerFactory;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public abstract class AbstractContentDelegate
    extends AbstractModelDelegate
    implements ContentDelegate {

    /**
     * Lens id for which doValidation skips validateDataModel, so items that would fail that check
     * can still be rendered through this lens.
     */
    public static final String DELETED_ITEM_LENS = "http://metastore.lanbevio.com/views/deleted-item-lens";

    /**
     * Named after the runtime class, so log output is attributed to the concrete subclass.
     */
    private final Logger LOG = Logger.getLogger(this.getClass());

    public AbstractContentDelegate(String baseURI) {
        super(baseURI);
    }

    public ContentItem getContentItem(String identifier,
                                      String lensId,
                                      Map   context)
        throws ContentGoneException,
               ContentMovedException,
               ContentNotFoundException,
               MissingLensException {

        LOG.log(Level.DEBUG,
                MessageFormat.format("getContentItem({0},{1},{2})",
                                     identifier,
                                     lensId,
                                     context));

        // Lifecycle exceptions and MissingLensException from getRDF reach the caller unchanged;
        // getRDF has already closed the source model before the derived one is serialized.
        Model derived = getRDF(identifier,
                               lensId,
                               context);
        return serialize(identifier,
                         derived);
    }

    private ContentItem serialize(String identifier,
                                  Model  model) {
        // A fresh serializer is fetched on each call, with the base URI already set by
        // getModelSerializer.
        ModelSerializer serializer = getModelSerializer();
        return serializer.serialize(model, identifier);
    }

    public Map<String, ContentItem> getContentItems(List<String> identifiers,
                                                    String       lensId,
                                                    Map          context)
        throws MissingLensException {

        LOG.log(Level.DEBUG,
                MessageFormat.format("getContentItems({0},{1},{2})",
                                     identifiers,
                                     lensId,
                                     context));

        // Works on a copy so that the per-item "item" entry is never written into the caller's
        // map; a null or empty context gives an empty copy.
        Map<String, String> ctx = new HashMap<String, String>();
        if (context != null && !context.isEmpty()) {
            ctx.putAll(context);
        }

        // Insertion order follows the identifier list, so results come back in request order; a
        // duplicated id ends up as a single entry.
        Map<String, ContentItem> items = new LinkedHashMap<String, ContentItem>(identifiers.size());
        Model model = null;
        try {
            // Model and lens are loaded once for the whole batch; a MissingLensException from
            // getLens ends the call before the loop, and the finally still closes the model.
            model = getModel(lensId);
            Lens lens = getLens(lensId);
            for (String id : identifiers) {
                try {
                    // Overwritten for each id, so the lens sees the current identifier under the
                    // key "item".
                    ctx.put("item", id);
                    doValidation(lensId, model, id);
                    Model derived = lens.applyTo(model, ctx);
                    ContentItem item = serialize(id, derived);
                    items.put(id, item);
                } catch (ContentGoneException e) {
                    // Per-item failures are logged and the id is left out of the result, so one
                    // bad id never aborts the batch; levels run from DEBUG for not-found up to
                    // ERROR for an invalid lens.
                    LOG.log(Level.INFO,
                            MessageFormat.format("Got ContentGoneException while trying to construct ContentItem for id={0}",
                                                 id),
                            e);
                } catch (ContentMovedException e) {
                    LOG.log(Level.INFO,
                            MessageFormat.format("Got ContentMovedException while trying to construct ContentItem for id={0}",
                                                 id),
                            e);
                } catch (ContentNotFoundException e) {
                    LOG.log(Level.DEBUG,
                            MessageFormat.format("Got ContentNotFoundException while trying to construct ContentItem for id={0}",
                                                 id),
                            e);
                } catch (InvalidLensException e) {
                    LOG.log(Level.ERROR,
                            MessageFormat.format("Got InvalidLensException while trying to construct ContentItem for id={0}",
                                                 id),
                            e);
                }
            }
        } finally {
            close(model);
        }
        return items;
    }

    public Map<Identifiable, ContentItem> getIdentifiedItems(List<Identifiable> identifiers,
                                                           String             lensId,
                                                           Map                context)
        throws MissingLensException {
        // Same loop as getContentItems, but keyed by the Identifiable objects and passing the
        // caller's context as is, so no "item" entry is added.
        Model model = null;
        try {
            model = getModel(lensId);
            Lens lens = getLens(lensId);
            Map<Identifiable, ContentItem> items = new LinkedHashMap<Identifiable, ContentItem>(identifiers.size());
            for (Identifiable identifiable : identifiers) {
                String id = identifiable.getId();
                try {
                    doValidation(lensId, model, id);
                    Model derived = lens.applyTo(model, context);
                    ContentItem item = serialize(id, derived);
                    items.put(identifiable, item);
                } catch (ContentGoneException e) {
                    LOG.log(Level.INFO,
                            MessageFormat.format("Got ContentGoneException while trying to construct ContentItem for id={0}",
                                                 id),
                            e);
                } catch (ContentMovedException e) {
                    LOG.log(Level.INFO,
                            MessageFormat.format("Got ContentMovedException while trying to construct ContentItem for id={0}",
                                                 id),
                            e);
                } catch (ContentNotFoundException e) {
                    LOG.log(Level.DEBUG,
                            MessageFormat.format("Got ContentNotFoundException while trying to construct ContentItem for id={0}",
                                                 id),
                            e);
                } catch (InvalidLensException e) {
                    LOG.log(Level.ERROR,
                            MessageFormat.format("Got InvalidLensException while trying to construct ContentItem for id={0}",
                                                 id),
                            e);
                }
            }
            return items;
        } finally {
            close(model);
        }
    }

    public Model getRDF(String identifier,
                        String lensId,
                        Map    context)
        throws ContentGoneException,
               ContentMovedException,
               ContentNotFoundException,
               MissingLensException {

        Model model = null;
        try {
            // The check runs before the lens is looked up, so a gone, moved or missing item is
            // reported even when the lens id is also unknown.
            model = getModel(lensId);
            doValidation(lensId, model, identifier);
            Lens lens = getLens(lensId);
            // The derived model is returned while the source model it came from is closed in the
            // finally.
            return lens.applyTo(model, context);
        } finally {
            close(model);
        }

    }

    public String getIdentifier(String propertyName,
                                String value)
        throws ContentNotFoundException {
        DataModelFactory dataModelFactory = getDataModelFactory();
        // Lookups use the default model, not one picked for a lens.
        Model model = dataModelFactory.getDefaultModel();
        ResourceFinder   finder = getResourceFinder(model);

        String id = finder.find(propertyName,
                                value);

        // A null from the finder means no match; the model is closed on both branches, before
        // returning or before throwing.
        if (id == null) {
            close(model);
            throw new ContentNotFoundException("Unable to find content with property " +
                                               propertyName +
                                               " and value " +
                                               value);
        }
        else {
            close(model);
            return id;
        }
    }

    public String getWebIdentifier(String propertyName,
                                   String value)
        throws ContentNotFoundException {
        String identifier = getIdentifier(propertyName, value);
        // Turns the stored identifier into its web form relative to this delegate's base URI.
        return IdentifierUtils.getWebId(identifier, getBaseURI());
    }

    private ResourceFinder getResourceFinder(Model model) {
        return new ResourceFinderImpl(model);
    }

    protected Lens getLens(String lensId)
        throws MissingLensException {
        // A null from the factory becomes a MissingLensException, so callers never receive a null
        // lens.
        Lens lens = getLensFactory().getLens(lensId);

        if (lens == null) {
            throw new MissingLensException("Unable to construct lens " +
                                           lensId);
        }

        return lens;
    }

    protected abstract LensFactory  getLensFactory();

    protected ModelSerializerFactory getModelSerializerFactory() {
        // Returns a new default factory on each call; subclasses override this to change the
        // serializer.
        return new DefaultModelSerializerFactory();
    }

    protected ModelSerializer getModelSerializer() {
        ModelSerializer serializer = getModelSerializerFactory().getSerializer();
        serializer.setBaseURI(getBaseURI());
        return serializer;
    }

    /**
     * Empty by default, so every item passes; subclasses override it to throw the lifecycle
     * exceptions, which the batch methods log and the single-item path passes on.
     */
    protected void validateDataModel(Model  toValidate,
                                     String identifier)
        throws ContentGoneException,
               ContentMovedException,
               ContentNotFoundException {
    }


    // The deleted item lens is applied without validating the data model.
    private void doValidation(String lensId,
                              Model  toValidate, String identifier)
        throws ContentGoneException,
               ContentMovedException,
               ContentNotFoundException {
        if (!DELETED_ITEM_LENS.equals(lensId)) {
            validateDataModel(toValidate, identifier);
        }
    }

}
