/*
 * Property-to-key mapper driven by a configured map from URIs to key names. The map is checked
 * first, and the base prefix-based mapping is the fallback.
 */
package com.lanbevio.facet.serializer;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class ConfigurablePropertyMapper extends PropertyMapperImpl {
    /**
     * This is the map passed in by the caller, not a copy. addMapping therefore changes the
     * caller's map, which is shared by every serializer the default factory creates.
     */
    private Map<String, String> urisToKeys;
    
    public ConfigurablePropertyMapper() {
        this(new HashMap<String, String>());
    }
    
    public ConfigurablePropertyMapper(Map<String, String> urisToKeys) {
        this.urisToKeys = urisToKeys;
    }
    
    public void addMapping(String uri, String key) {
        urisToKeys.put(uri, key);
    }

    @Override
    public String mapToKey(Property property, RDFNode value) {
        // An exact property URI match takes precedence over a namespace match. For example, if
        // namespace N is mapped to ex, a property in N with local name title yields ex_title,
        // unless its full URI has its own entry.
        String candidateKey = null;
        if (urisToKeys.containsKey(property.getURI())) {
            candidateKey = urisToKeys.get(property.getURI()).toString();
        } else if (urisToKeys.containsKey(property.getNameSpace())) {
            candidateKey = urisToKeys.get(property.getNameSpace()) + "_" + property.getLocalName();
        }
        
        if (candidateKey != null) {
            // Configured keys always pass false for showEnKey, so an English-tagged literal keeps
            // the bare key.
            return modifyKeyForLanguage(candidateKey, value, false);
        }
        
        // With no configured entry, the key comes from the model's prefix-based qname, and may be
        // null.
        return super.mapToKey(property, value);
    }
    
    @Override
    public Set<String> mapToKeys(Property property, RDFNode value) {
        // A set is used, so a configured key that equals a prefix-derived key appears only once.
        Set<String> candidateKeys = new HashSet<String>();
        
        if (urisToKeys.containsKey(property.getURI())) {
            candidateKeys.add(modifyKeyForLanguage(urisToKeys.get(property.getURI()).toString(), value, false));
        } else if (urisToKeys.containsKey(property.getNameSpace())) {
            candidateKeys.add(modifyKeyForLanguage(urisToKeys.get(property.getNameSpace()) + "_" + property.getLocalName(), value, false));
        }
        
        // Prefix-derived keys are always added as well, so a configured property yields its
        // configured key plus every prefix form.
        candidateKeys.addAll(super.mapToKeys(property, value));
        
        return candidateKeys;
    }
}
