package com.valsaro.selfhelp.layout.model;

import com.valsaro.selfhelp.utils.Utils;

import java.util.HashMap;
import java.util.Properties;

/**
 * The base layout element for the application.  Everything else is contained
 * here and herein.
 *
 */
public class Layout extends LayoutElement {

    private static final String KEY_LOCALE = "LOCALE";
    private static final Class<?>[] availableChildren = new Class<?>[] {
        LayoutElement.class
    };

    private final HashMap<String, LayoutElement> elementMap;
    private final Properties properties;

    public Layout(HashMap<String, String> attributes) {
        super(attributes);
        elementMap = new HashMap<>(100);
        properties = new Properties();
        // The language code at construction is stored so that localeIsSame() can later detect a
        // change in the device settings.
        setProperty(KEY_LOCALE, Utils.getLanguageCode());
    }

    /**
     * Directly after parsing, the Layout model should call this.
     */
    public void postProcessing() {
        // References resolve through elementMap, so every element must be registered before this
        // runs. validate() here checks only the root and its direct children.
        replaceReferences(this);
        validate();
    }

    /**
     * Returns true if our cached locale is the same as the current OS locale.
     * In the case where the user has changed the OS locale in the device settings.
     */
    public boolean localeIsSame() {
        return Utils.validateString(getProperty(Layout.KEY_LOCALE)).equals(Utils.getLanguageCode());
    }

    public String getStartId() {
        return getProperty("start.targetId");
    }

    /**
     * Saves an element for later reference (i.e., child refId attribute).
     */
    public void putElementById(LayoutElement element) {
        if (element == null || element.getId() == null)
            throw new IllegalArgumentException("Cannot add null or id=null elements");
        // A duplicate id silently replaces the earlier element, so the last definition wins.
        elementMap.put(element.getId(), element);
    }

    /**
     * Retrieves a parsed element by its ID
     *
     * @param id
     * @return the parsed element (null always possible)
     */
    public LayoutElement getElementById(String id) {
        return elementMap.get(id);
    }

    /**
     * Resolves whether the element is a reference.  If so, returns the actual
     * element object stored in the map.
     * @param element possible reference element
     * @return if it is truly a reference, then return the mapped version
     */
    LayoutElement getActualElement(LayoutElement element) {
        LayoutElement actual = element;
        // An element with an id is its own definition, even if refId is also set.
        if (element.id == null && element.refId != null) {
            actual = elementMap.get(element.refId);
            if (actual == null)
                throw new IllegalStateException("The element " + element + " is referenced but never defined");
        } else if (element.id == null) {
            throw new IllegalStateException("The element " + element + " must have one ID or one refId defined");
        }
        return actual;
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public String setProperty(String key, String value) {
        // Properties is a Hashtable, so a null key or value throws NullPointerException. Returns
        // the previous value, or null.
        return (String)properties.put(key, value);
    }

    @Override
    public Class<LayoutElement>[] getValidChildren() {
        return (Class<LayoutElement>[])availableChildren;
    }

    /**
     * A text representation of this layout instance and its properties.
     */
    @Override
    public String toString() {
        StringBuilder toRet = new StringBuilder("selfhelp_layout");

        // The order follows the hashtable, not the order of insertion.
        for (Object key : properties.keySet()) {
            String prop = properties.getProperty((String)key);
            toRet.append(' ').append(key).append('=').append(prop);
        }

        return toRet.toString();
    }

    public LayoutElement getStartElement() {
        // Null if start.targetId is unset or names no registered element. Null ids are never
        // stored, so a null startId finds nothing.
        String startId = getStartId();
        LayoutElement start = getElementById(startId);
        return start;
    }

}
