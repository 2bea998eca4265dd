// Stand-in for the maker's RDF store (not to be had): names the lens and the serializer of an
// interaction.
package com.pub2web.rdf.cci;

import java.net.URI;
import java.util.Map;
import javax.resource.cci.InteractionSpec;

public class RdfStoreLensInteractionSpec implements InteractionSpec {
    private static final long serialVersionUID = 1L;
    private URI lensId;
    private URI serializerId;
    private Map<URI, Object> serializerOptions;

    public void setLensId(URI lensId) {
        this.lensId = lensId;
    }

    URI getLensId() {
        return lensId;
    }

    public void setSerializerId(URI serializerId) {
        this.serializerId = serializerId;
    }

    public void setSerializerOptions(Map<URI, Object> serializerOptions) {
        this.serializerOptions = serializerOptions;
    }

    Map<URI, Object> getSerializerOptions() {
        return serializerOptions;
    }
}
