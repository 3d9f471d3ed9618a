/*
 * Holds one RFML action's attributes by name, such as its trigger, its function and that
 * function's arguments.
 */
package com.dalrilio.viz;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import java.util.HashMap;

/**
 * The attributes of an RFML action (trigger, function and the function's arguments).
 */
public class RFPropertiesImpl {
    protected HashMap<String, String> mValues = new HashMap<String, String>();

    public RFPropertiesImpl(Element element) {
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            // Every attribute is copied with no filtering.
            mValues.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
    }

    /**
     * Returns null when the action has no such attribute.
     */
    public String getValue(String tag) {
        return mValues.get(tag);
    }
}
