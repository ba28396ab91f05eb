/*
 * Holds a header text that the constructor resolves once, passing the "text" attribute through
 * Utils.getStringResource. It also keeps the raw attribute map for callers.
 */
package com.valsaro.selfhelp.layout.model;

import com.valsaro.selfhelp.utils.Utils;

import java.util.HashMap;

/**
 * The list header object.  Holds a header text and has no children.
 *
 */
public class ListHeader extends LayoutElement {

    /**
     * With an empty array, validate throws as soon as this element has any child.
     */
    private static final Class<?>[] availableChildren = new Class<?>[] { };

    /**
     * Same map reference the caller passed in, not a copy.
     */
    private final HashMap<String, String> attributes;
    private final String text;

    public ListHeader(HashMap<String, String> attributes) {
        super(attributes);
        this.attributes = attributes;
        text = Utils.getStringResource(attributes.get("text"));
    }

    public HashMap<String, String> getAttributes() {
        return attributes;
    }

    public String getText() {
        return text;
    }

    @Override
    public Class<LayoutElement>[] getValidChildren() {
        return (Class<LayoutElement>[])availableChildren;
    }

    @Override
    public String toString() {
        // The resolved text goes inside the quotes, so a null result prints as "null".
        StringBuilder sb = new StringBuilder("listheader \"");
        sb.append(text).append('"');
        if (id != null)
            sb.append(' ').append("id=").append(id);
        if (refId != null)
            sb.append(' ').append("refId=").append(refId);
        return sb.toString();
    }

}
