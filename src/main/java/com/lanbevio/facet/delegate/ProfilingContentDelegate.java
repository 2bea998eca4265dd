/*
 * An aspect that times getContentItem and getContentItems in wall-clock milliseconds, keeping
 * every duration in a list per view, keyed by the view parsed as a URI. getTimes returns a
 * read-only view of the list for a lens, or null if nothing was recorded. All other calls pass
 * through untimed.
 */
package com.lanbevio.facet.delegate;

import com.lanbevio.facet.content.ContentItem;
import com.lanbevio.facet.lens.MissingLensException;
import com.lanbevio.facet.lifecycle.ContentGoneException;
import com.lanbevio.facet.lifecycle.ContentMovedException;
import com.lanbevio.facet.lifecycle.ContentNotFoundException;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfilingContentDelegate extends DelegatingContentDelegate {

    /**
     * Grows by one entry per timed call; nothing in this class removes entries.
     */
    private Map<URI, List<Long>> timing = new HashMap<URI, List<Long>>();

    public ProfilingContentDelegate(ContentDelegate delegate) {
        super(delegate);
    }

    public ContentItem getContentItem(String identifier, String view, Map parameters)
            throws ContentGoneException, ContentMovedException, ContentNotFoundException, MissingLensException {
        long before = System.currentTimeMillis();
        // A call that throws records no timing, because recordTimer is reached only after a normal
        // return.
        ContentItem item = super.getContentItem(identifier, view, parameters);
        long after = System.currentTimeMillis();
        // URI.create throws IllegalArgumentException for a view that is not a valid URI, after the
        // delegated call has already run.
        recordTimer(URI.create(view), after - before);
        return item;
    }

    public Map<String, ContentItem> getContentItems(List<String> identifiers, String view, Map parameters)
            throws MissingLensException {
        long before = System.currentTimeMillis();
        Map<String, ContentItem> items = super.getContentItems(identifiers, view, parameters);
        long after = System.currentTimeMillis();
        recordTimer(URI.create(view), after - before);
        return items;
    }

    private void recordTimer(URI u, long time) {
        List<Long> data = timing.get(u);
        if (data == null) {
            data = new ArrayList<Long>();
            timing.put(u, data);
        }
        data.add(time);
    }

    public List<Long> getTimes(URI lensId) {
        List<Long> t = timing.get(lensId);
        // The wrapper is a live view of the stored list, so it also shows timings recorded after
        // it was returned.
        return t == null ? null : Collections.unmodifiableList(t);
    }
}
