/*
 * A list element with no data of its own beyond id or refId. Its toString prints "list" plus
 * whichever of those two is set.
 */
package com.valsaro.selfhelp.layout.model;

import java.util.HashMap;

/**
 * The list object.  Never has any associated data; it only contains
 * NavLink children.
 *
 */
public class List extends LayoutElement {

    /**
     * Any child that is not a NavLink, including a ListHeader, makes validate throw.
     */
    private static final Class<?>[] availableChildren = new Class<?>[] {
        NavLink.class
    };

    public List(HashMap<String, String> attributes) {
        super(attributes);
    }

    @Override
    public Class<LayoutElement>[] getValidChildren() {
        return (Class<LayoutElement>[])availableChildren;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("list");
        if (id != null)
            sb.append(' ').append("id=").append(id);
        if (refId != null)
            sb.append(' ').append("refId=").append(refId);
        return sb.toString();
    }

}
