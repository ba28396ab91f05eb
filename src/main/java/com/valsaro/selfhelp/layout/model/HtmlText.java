/*
 * Holds the file name from the "file" attribute for an HTML display element. Through
 * availableChildren, validate allows only URL children.
 */
package com.valsaro.selfhelp.layout.model;

import java.util.HashMap;

/**
 * An object for retrieving HTML display from a file.
 *
 */
public class HtmlText extends LayoutElement {

    private static final Class<?>[] availableChildren = new Class<?>[] {
        URL.class
    };

    private final String fileName;

    public HtmlText(HashMap<String, String> attributes) {
        super(attributes);
        fileName = attributes.get("file");
    }

    @Override
    public Class<LayoutElement>[] getValidChildren() {
        return (Class<LayoutElement>[])availableChildren;
    }

    public String getFileName() {
        // When the attribute is absent this returns "" instead of null, while toString leaves the
        // file part out entirely.
        return fileName == null ? "" : fileName;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("html");
        if (fileName != null) sb.append(' ').append("file=\"").append(fileName).append('"');
        if (id != null) sb.append(' ').append("id=").append(id);
        if (refId != null) sb.append(' ').append("refId=").append(refId);
        return sb.toString();
    }

}
