/*
 * Holds one widget property as a tag and value pair.
 */
package com.dalrilio.viz;

/**
 * One property of a widget: the RFML attribute name and its value.
 */
public class TagValue {
    public String mTag;
    public String mValue;

    public TagValue(String tag, String value) {
        mTag = tag;
        mValue = value;
    }
}
