package com.valsaro.selfhelp.layout.model;

import com.valsaro.selfhelp.layout.viewcontroller.AbstractViewController;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The base class for all layout elements.  Each tag will be represented as
 * an object derived from this class, which is used for the final display.
 *
 * Elements may be assigned an ID (to be later referenced) OR may be assigned
 * a refId (which matches the referenced ID of another element).  Either
 * must be set, or it's considered malformed and there will be a fatal error.
 *
 */
public abstract class LayoutElement implements Cloneable {

    protected final String id;
    protected final String refId;
    private final ArrayList<LayoutElement> children;
    /**
     * Set only by replaceReferences(). It stays null for the root and before post-processing.
     */
    private LayoutElement parent;
    private AbstractViewController view;

    public LayoutElement(HashMap<String, String> attributes) {
        children = new ArrayList<>();
        id = attributes.get("id");
        refId = attributes.get("refId");
    }

    public int getChildrenCount() {
        return children.size();
    }

    public LayoutElement getChild(int index) {
        return children.get(index);
    }

    public LayoutElement getParent() {
        return parent;
    }

    /**
     * Does not set parent; that happens in replaceReferences().
     */
    public void addChild(LayoutElement child) {
        children.add(child);
    }

    public String getId() {
        return id;
    }

    public String getRefId() {
        return refId;
    }

    private boolean isReference() {
        return refId != null;
    }

    public void setView(AbstractViewController view) {
        this.view = view;
    }

    public AbstractViewController getView() {
        return view;
    }

    // =============================================================
    // === APIs to be overridden by specific layout implementations
    // =============================================================

    /**
     * Returns all valid children elements that this element may contain.
     * Used during initialization to verify that the XML import contained
     * no incorrect or unknown data.
     * @return valid children, empty if none
     */
    public abstract Class<LayoutElement>[] getValidChildren();

    /**
     * Returns the simple XML structure that the element represents.
     * Note that this should not contain child information, only the
     * text of this element itself.
     */
    @Override
    public String toString() {
        return "Unimplemented layout toString; id=" + id + " refId=" + refId;
    }

    // =============================================================
    // === Processing functions
    // =============================================================

    /**
     * Replaces all child references with the corresponding object defined
     * in the reference map.
     */
    public void replaceReferences(Layout layout) {
        for (int i = 0; i < children.size(); i++) {
            LayoutElement element = children.get(i);
            if (element.isReference()) {
                // Throws IllegalStateException if the refId was never registered, or if neither id
                // nor refId is set.
                element = layout.getActualElement(element);
                // The shallow copy gets its own parent but shares the children list with the
                // defined element. That list is walked where the element is defined, so
                // grandchildren get the defined element as parent, and a reference back to an
                // ancestor does not recurse.
                LayoutElement newChild = element.copy();
                newChild.parent = this;
                children.set(i, newChild);
            } else {
                element.parent = this;
                element.replaceReferences(layout);
            }
        }
    }

    /**
     * Verifies that this element is properly filled out
     */
    public void validate() {
        // check to make sure ID and refID aren't both set
        if (id != null && refId != null) {
            throw new IllegalStateException("May not specify both id and refId; error in " + this);
        }
        // verify that all child elements are valid
        for (LayoutElement child : children) {
            // An empty array rejects every child. Only direct children are checked; validate() is
            // not called on them.
            Class<LayoutElement>[] valids = getValidChildren();
            boolean valid = false;
            for (Class<LayoutElement> clazz : valids) {
                if (clazz.isInstance(child)) {
                    valid = true;
                    break;
                }
            }
            if (!valid) {
                throw new IllegalStateException(
                    this + " has invalid child element " + child + "; available elements: " + Arrays.asList(valids)
                );
            }
        }
    }

    /**
     * Prints a text representation of this element and its children.
     */
    public void print(PrintStream out) {
        print(out, 0);
    }

    private void print(PrintStream out, int indent) {
        StringBuilder sb = new StringBuilder(indent * 5);
        for (int i = 0; i < indent; i++)
            sb.append("    ");
        out.println(sb + toString());
        // Braces appear only for two or more children. A single child is just indented.
        if (children.size() > 1) out.println(sb + "{");
        for (LayoutElement element : children) {
            element.print(out, indent+1);
        }
        if (children.size() > 1) out.println(sb + "}");
    }

    // =============================================================
    // === General utility functions
    // =============================================================

    /**
     * Tries to parse the string into an int.  Always returns a value,
     * even if not successful.
     *
     * @param text the text to parse
     * @return the parsed int, -1 if unable to parse
     */
    protected static final int getInt(String text) {
        // Returns -1 for null, non-numeric or overflowing text, which cannot be told apart from a
        // parsed "-1".
        int i = -1;
        try {
            i = Integer.parseInt(text);
        } catch (Exception e) {
            // nothing to do, the parse just fails
        }
        return i;
    }

    /**
     * Determines if this text represents a true valued Boolean in the system.
     *
     * @param text the text to check
     * @return true if the text represents a 'true' value, including "true" (case insensitive)
     */
    protected static final boolean getBoolean(String text) {
        // Only "true" after trimming, in any case, counts as true. Null, "yes" and "1" are false.
        return text != null && text.trim().toLowerCase().equals("true");
    }

    /**
     * Create a shallow copy of this element.
     */
    private final LayoutElement copy() {
        // clone() copies field references, so children, view and subclass attribute maps are
        // shared with the original.
        LayoutElement element = null;
        try {
            // clone never actually throws, as this class is Cloneable
            element = (LayoutElement)clone();
        } catch (CloneNotSupportedException e) { }
        return element;
    }

}
