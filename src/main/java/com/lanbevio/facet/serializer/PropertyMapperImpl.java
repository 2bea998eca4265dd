/*
 * Maps properties to keys using the namespace prefixes of the property's own model. A prefix and
 * local name are joined with an underscore. A language-tag suffix is added when the value is a
 * tagged literal.
 */
package com.lanbevio.facet.serializer;

import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class PropertyMapperImpl implements PropertyMapper {
    private static final String ENGLISH = "en";

    @Override
    public String mapToKey(Property property, RDFNode value, boolean showEnKey) {
        // qnameFor gives null when no prefix covers the URI, and the method then returns null
        // rather than a key.
        String qname = property.getModel().qnameFor(property.getURI());
        if (qname != null) {
            // For example, the qname ex:title becomes ex_title.
            qname = qname.replace(':', '_');
            return modifyKeyForLanguage(qname, value, showEnKey);
        }
        return null;
    }

    @Override
    public Set<String> mapToKeys(Property property, RDFNode value, boolean showEnKey) {
        Set<String> keys = new HashSet<String>();
        String uri = property.getURI();
        Map<String,String> map = property.getModel().getNsPrefixMap();
        // Every non-empty prefix whose namespace starts the URI adds a key, so overlapping
        // prefixes give several keys. If no prefix matches, the set is empty.
        for (Map.Entry<String,String> en : map.entrySet()) {
            String prefix = en.getKey();
            // The default prefix (empty string) is skipped, so a key never starts with an
            // underscore.
            if ((prefix != null) && (!prefix.isEmpty())) {
                String namespace = en.getValue();
                if (uri.startsWith(namespace)) {
                    String local = uri.substring(namespace.length());
                    keys.add(modifyKeyForLanguage(prefix + "_" + local, value, showEnKey));
                }
            }
        }
        return keys;
    }

    @Override
    public String mapToKey(Property property, RDFNode value) {
        String qname = property.getModel().qnameFor(property.getURI());
        if (qname != null) {
            qname = qname.replace(':', '_');
            return modifyKeyForLanguage(qname, value, false);
        }
        return null;
    }

    @Override
    public Set<String> mapToKeys(Property property, RDFNode value) {
        return mapToKeys(property, value, false);
    }

    protected String modifyKeyForLanguage(String key, RDFNode value, boolean showEnKey) {
        String newKey = key;
        // Only literals carry a language. Resources and null values keep the key unchanged.
        if (value != null && value.isLiteral()) {
            Literal literal = (Literal) value;
            String language = literal.getLanguage();
            newKey = modifyKeyForLanguage(newKey, language, showEnKey);
        }
        return newKey;
    }

    public static String modifyKeyForLanguage(String newKey, String language, boolean showEnKey) {
        // For example, with key dc_title, language fr gives dc_title_fr. Language en gives
        // dc_title_en only when showEnKey is true, and dc_title otherwise. A null or empty
        // language leaves dc_title.
        if (language != null && !"".equals(language) && !ENGLISH.equals(language)) {
            newKey += "_" + language;
        } else {
            if (language != null && !"".equals(language) && showEnKey) {
                newKey += "_" + ENGLISH;
            }
        }
        return newKey;
    }
}
