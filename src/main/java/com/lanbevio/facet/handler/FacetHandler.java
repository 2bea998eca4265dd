package com.lanbevio.facet.handler;

import com.hp.hpl.jena.rdf.model.Model;
import com.lanbevio.facet.content.ContentItem;
import com.lanbevio.facet.delegate.ContentDelegate;
import com.lanbevio.facet.lens.MissingLensException;
import com.lanbevio.facet.lifecycle.ContentGoneException;
import com.lanbevio.facet.lifecycle.ContentMovedException;
import com.lanbevio.facet.lifecycle.ContentNotFoundException;
import com.lanbevio.servlet.HandlerException;
import com.lanbevio.servlet.HandlerRequest;
import com.lanbevio.servlet.HandlerResponse;
import com.lanbevio.servlet.HandlerRuntimeException;
import com.lanbevio.servlet.Target;
import com.lanbevio.servlet.WriterTarget;
import com.lanbevio.util.ObjectFactoryException;

import java.util.logging.Level;

/**
 * Handler used to retrieve content from a Facet "lens" based Searcher.
 */

public class FacetHandler extends ContentItemHandler {

    public static final String MESSAGE = "message";

    /**
     * Character encoding used for responses.
     */
    public static final String ENCODING = "UTF-8";

    /**
     * Perform the processing for this HandlerRequest.
     *
     * @param request the Request to be processed
     * @param response the response to be issued to the request
     * @return the next target.
     * @throws HandlerException on a fatal error.
     * @throws HandlerRuntimeException
     */
    @Override
    public Target handle(HandlerRequest request, HandlerResponse response)
            throws HandlerException, HandlerRuntimeException {
        try {
            ContentDelegate delegate = getDelegate(request);

            String lensId = getLensId(request);
            // The lens is checked before the content item id. An empty string counts as missing in
            // both checks.
            if (lensId == null || "".equals(lensId)) {
                getLogger().log(Level.SEVERE, "Unable to identify lens");
                return getTarget(request, "error");
            }

            String contentItemId = getContentItemId(request);
            if (contentItemId == null || "".equals(contentItemId)) {
                getLogger().log(Level.SEVERE,
                        "Unable to identify content item");
                return getTarget(request, "error");
            }

            return getResponse(request, response, delegate, lensId,
                    contentItemId, null);

        } catch (ContentGoneException gone) {
            getLogger().log(Level.FINE, "Content Gone");
            // Exposes the exception message to the view rendered for the gone target.
            request.setAttribute(MESSAGE, gone.getMessage());
            return getTarget(request, "gone");
        } catch (ContentMovedException moved) {
            getLogger().log(Level.FINE, "Content Moved");
            request.setAttribute(MESSAGE, moved.getMessage());
            return handleMovedContent(request, moved);
        } catch (ContentNotFoundException notFound) {
            getLogger().log(Level.FINE, "Content Not Found");
            return getTarget(request, "not-found");
        } catch (ObjectFactoryException ofe) {
            getLogger().log(Level.SEVERE, "Unable to create delegate", ofe);
            return getTarget(request, "error");
        } catch (MissingLensException mle) {
            getLogger().log(Level.SEVERE, "Unable to create lens", mle);
            return getTarget(request, "error");
        }
    }

    /**
     * Creates and returns the appropriate WriterTarget to return to the client.
     *
     * @param request the request we are processing
     * @param response the response Object to set up
     * @param delegate the delegate we are working with
     * @param lensId the id of the lens we are working with
     * @param contentItemId the id of the content item we are processing with
     * @param outcome the output from this child Handler
     * @return the appropriate WriterTarget to return
     * @throws ContentGoneException if the content is gone
     * @throws ContentMovedException if the content has moved
     * @throws ContentNotFoundException if the content can't be found
     * @throws MissingLensException if the specified lens can't be located
     * @throws HandlerException on error
     */
    protected Target getResponse(HandlerRequest request, HandlerResponse response,
            ContentDelegate delegate, String lensId, String contentItemId, String outcome)
            throws ContentGoneException, ContentMovedException, ContentNotFoundException,
            MissingLensException, HandlerException {
        // Both flags are read up front, but RDF is checked first, so it wins when both are
        // requested.
        boolean writeAsRDF = RDFDataWriter.shouldWriteAsRDF(request);
        boolean writeAsJSON = JSONDataWriter.shouldWriteAsJSON(request);

        if (writeAsRDF) {
            // grab the Model we need to output
            Model model = delegate.getRDF(contentItemId, lensId, getContext(request));
            getLogger().log(Level.FINEST, "Retrieved raw rdf for {0}", contentItemId);

            // Set up the required RDFDataWriter
            RDFDataWriter writer = new RDFDataWriter(request, model, getBaseURI(request));

            // return the new WriterTarget to the client
            return new WriterTarget(writer, getTarget(request, "error"));
        } else {

            // JSON and view output both use the lens-based content item, not the raw RDF model.
            ContentItem item = delegate.getContentItem(contentItemId, lensId, getContext(request));

            getLogger().log(Level.FINEST, "Retrieved content item {0}", item.getId());

            // Default to the "view" target unless a nested handler gave an outcome
            String target = "view";
            // Subclasses pass a non-null outcome to choose a target other than "view".
            if (outcome != null) {
                target = outcome;
            }

            // Set for both JSON and view output, before either branch returns.
            response.setCharacterEncoding(ENCODING);

            if (writeAsJSON) {
                JSONDataWriter writer = new JSONDataWriter(item, getBaseURI(request));
                return new WriterTarget(writer, getTarget(request, "error"));

            }

            // Only the view path stores the item; JSON output carries it inside the writer.
            request.setAttribute(this.getAttributeName(), item);
            return getTarget(request, target);
        }
    }

    @Override
    protected String getViewId(HandlerRequest request) {
        return "facet.facet";
    }
}
