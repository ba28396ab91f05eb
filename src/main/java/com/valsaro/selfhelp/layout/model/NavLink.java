/*
 * Builds a list item from its attributes: showmore becomes a flag, and text and description are
 * resolved through Utils.getStringResource. Children are limited by validate to Custom, List and
 * URL. A List child in turn holds NavLinks, so lists can nest.
 */
package com.valsaro.selfhelp.layout.model;

import com.valsaro.selfhelp.utils.Utils;

import java.util.HashMap;

/**
 * A NavLink represents an expandable list item with an image icon and text
 * link.  The link can lead anywhere to an external or internal document.
 *
 */
public class NavLink extends LayoutElement {

    private static final Class<?>[] availableChildren = new Class<?>[] {
        Custom.class,   // can have child Custom element
        List.class,     // can have child List element
        URL.class       // can have child link URL
    };

    private String description;
    private boolean showMore;
    private String text;

    public NavLink(HashMap<String, String> attributes) {
        super(attributes);

        // getBoolean trims and ignores case, so only "true" in any casing sets the flag; a missing
        // or other value gives false.
        setShowMore(getBoolean(attributes.get("showmore")));
        String attrTextValue = attributes.get("text");
        String attrDescValue = attributes.get("description");

        // When Utils.isNotEmpty rejects the attribute, setText is never called and text stays
        // null, so toString prints text="null".
        if (Utils.isNotEmpty(attrTextValue))
            setText(Utils.getStringResource(attrTextValue));
        if (Utils.isNotEmpty(attrDescValue))
            setDescription(Utils.getStringResource(attrDescValue));
    }

    public void setText(String text) {
        // Once the setter runs, text is never null, because null is stored as "".
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }

    /**
     * Uses isNotBlank, so a description set to "" (for example through setDescription(null))
     * counts as absent.
     */
    public boolean hasDescription() {
        return Utils.isNotBlank(description);
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
    }

    public String getDescription() {
        return description;
    }

    private void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public boolean hasShowMore() {
        return showMore;
    }

    @Override
    public Class<LayoutElement>[] getValidChildren() {
        return (Class<LayoutElement>[])availableChildren;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("navlink");
        if (id != null)
            sb.append(' ').append("id=").append(id);
        if (refId != null)
            sb.append(' ').append("refId=").append(refId);
        sb.append(' ').append("text=\"").append(text).append('"');
        return sb.toString();
    }

}
