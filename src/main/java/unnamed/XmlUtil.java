package unnamed;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

/** Reads the child elements, texts and attributes of a parsed XML (DOM) node. */
public final class XmlUtil {

    private XmlUtil() {
    }

    /** The first child element with the given name, or null (also when the parent is null). */
    public static Node findChild(Node parent, String name) {
        if (parent == null) {
            return null;
        }
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName())) {
                return child;
            }
        }
        return null;
    }

    /** All child elements with the given name, or null when there is none. */
    public static Node[] findChildren(Node parent, String name) {
        if (parent == null) {
            return null;
        }
        List<Node> found = new ArrayList<Node>();
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName())) {
                found.add(child);
            }
        }
        return found.isEmpty() ? null : found.toArray(new Node[found.size()]);
    }

    /** The text content of a node, trimmed, or null for a null node. */
    public static String getText(Node node) {
        if (node == null) {
            return null;
        }
        String text = node.getTextContent();
        return text != null ? text.trim() : null;
    }

    /** The text of the first child element with the given name, or null when there is no such child. */
    public static String getChildText(Node parent, String name) {
        return getText(findChild(parent, name));
    }

    /** The value of the element's attribute, or null when the node has no such attribute. */
    public static String getAttribute(Node node, String name) {
        if (!(node instanceof Element) || !((Element) node).hasAttribute(name)) {
            return null;
        }
        return ((Element) node).getAttribute(name);
    }
}
