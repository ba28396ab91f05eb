/*
 * Stores a layout element that a consumer interprets by its "type" attribute, keeping the full
 * attribute map alongside for any further settings. The id and refId come from the base
 * constructor, and validate checks each child against availableChildren.
 */
package com.valsaro.selfhelp.layout.model;

import java.util.HashMap;

/**
 * A custom layout (controller).  This is for anything specific that doesn't fit
 * in with the generic model structure.
 *
 */
public class Custom extends LayoutElement {

    /**
     * Listing LayoutElement lets validate accept every child element type.
     */
    private static final Class<?>[] availableChildren = new Class<?>[] {
        LayoutElement.class,
        Custom.class
    };

    /**
     * This is the caller's map itself, not a copy, so later changes to it show through
     * getAttributes.
     */
    private final HashMap<String, String> attributes;
    private final String type;

    public Custom(HashMap<String, String> attributes) {
        super(attributes);
        this.attributes = attributes;
        // A missing "type" attribute leaves this null, and toString then prints type="null".
        type = attributes.get("type");
    }

    public HashMap<String, String> getAttributes() {
        return attributes;
    }

    public String getType() {
        return type;
    }

    @Override
    public Class<LayoutElement>[] getValidChildren() {
        return (Class<LayoutElement>[])availableChildren;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("custom type=\"");
        sb.append(type).append('"');
        if (id != null)
            sb.append(' ').append("id=").append(id);
        if (refId != null)
            sb.append(' ').append("refId=").append(refId);
        return sb.toString();
    }

}
