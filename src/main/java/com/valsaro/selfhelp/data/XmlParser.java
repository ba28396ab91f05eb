package com.valsaro.selfhelp.data;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Thin wrapper around a namespace-aware DOM document. Elements are always matched by their local
 * name, so a namespace prefix on the server's elements does not matter. CDATA sections are kept as
 * nodes of their own rather than merged into the text, which is why getTextChild and
 * getCDATAChild are separate.
 */
public class XmlParser {

    private static final String PATH_SEPARATOR = "/";

    private final Document mDocument;

    /**
     * Parses the whole text at once. Text that is not well-formed XML, including null or an empty
     * string, throws DataException with code -2.
     */
    public XmlParser(String xml) throws DataException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            mDocument = builder.parse(new InputSource(new StringReader(xml)));
        }
        catch (Exception e) {
            throw new DataException(e, DataException.SERVER_ERROR);
        }
    }

    /**
     * Returns the children of the element reached by path, a list of element local names joined
     * by "/" whose first name is the root element. For example, "a/b" on
     * &lt;a&gt;&lt;b&gt;&lt;c/&gt;&lt;/b&gt;&lt;/a&gt; returns the children of b, which hold c.
     * When several elements share a name, the first one in document order that continues the
     * whole path is used. Returns null when no element matches the path; an element that matches
     * but has no children gives an empty list, not null.
     */
    public NodeList getNodesAt(String path) {
        if (path == null) {
            return null;
        }
        Element root = mDocument.getDocumentElement();
        if (root == null) {
            return null;
        }
        String[] names = path.split(PATH_SEPARATOR);
        if (names.length == 0 || !names[0].equals(root.getLocalName())) {
            return null;
        }
        Node node = findPath(root, names, 1);
        return (node == null) ? null : node.getChildNodes();
    }

    /**
     * Depth-first walk: names[index] must match a child element of parent, and so on to the end
     * of the array.
     */
    private static Node findPath(Node parent, String[] names, int index) {
        if (index >= names.length) {
            return parent;
        }
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (isElementNamed(child, names[index])) {
                Node found = findPath(child, names, index + 1);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first element in nodeList whose local name equals name, or null. Text,
     * comment and other non-element nodes in the list are skipped.
     */
    public Node findChildNode(NodeList nodeList, String name) {
        if (nodeList == null || name == null) {
            return null;
        }
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (isElementNamed(node, name)) {
                return node;
            }
        }
        return null;
    }

    /**
     * Returns the text directly inside node, with its text children joined and the result trimmed.
     * CDATA sections and the text of nested elements are not included. Returns null when node has
     * no text child at all.
     */
    public String getTextChild(Node node) {
        return getChildValue(node, Node.TEXT_NODE);
    }

    /**
     * Same as getTextChild for the CDATA sections directly inside node. Returns null when node has
     * no CDATA section.
     */
    public String getCDATAChild(Node node) {
        return getChildValue(node, Node.CDATA_SECTION_NODE);
    }

    private static String getChildValue(Node node, short nodeType) {
        if (node == null) {
            return null;
        }
        StringBuilder sb = null;
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == nodeType) {
                if (sb == null) {
                    sb = new StringBuilder();
                }
                sb.append(child.getNodeValue());
            }
        }
        return (sb == null) ? null : sb.toString().trim();
    }

    private static boolean isElementNamed(Node node, String name) {
        return node != null && node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getLocalName());
    }
}
