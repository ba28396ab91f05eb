package com.valsaro.selfhelp.layout;

import android.content.Context;

import com.valsaro.selfhelp.MyAccountApplication;
import com.valsaro.selfhelp.MyAccountPersistence;
import com.valsaro.selfhelp.layout.model.Custom;
import com.valsaro.selfhelp.layout.model.HtmlText;
import com.valsaro.selfhelp.layout.model.Layout;
import com.valsaro.selfhelp.layout.model.LayoutElement;
import com.valsaro.selfhelp.layout.model.List;
import com.valsaro.selfhelp.layout.model.ListHeader;
import com.valsaro.selfhelp.layout.model.NavLink;
import com.valsaro.selfhelp.layout.model.URL;
import com.valsaro.selfhelp.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML parser responsible for parsing a global layout file and store the content
 * in a {@link Layout} object.
 */
public class XMLHandler extends DefaultHandler {
    
    @SuppressWarnings("unused")
    private static final boolean LOGGING =false;
    
    private static final String MYCOV_ADVANCED_FLAG = "mycov_advanced";
    
    private static final int SDK_7 = 7;
    
    private Layout layout;
    /**
     * Holds one entry per open element. Null placeholders are pushed for tags without a model, so
     * every endElement has something to pop.
     */
    private final Stack<LayoutElement> stack = new Stack<LayoutElement>();
    /**
     * The top entry says whether content is currently included; elements inside a false condition
     * are neither pushed nor added to a parent.
     */
    private final Stack<Boolean> conditionStack = new Stack<Boolean>();
    /**
     * Holds the map names for this device, filled by <devicemap> and matched by <if device="...">,
     * so a devicemap must come before the ifs that use it.
     */
    final private ArrayList<String> deviceMaps = new ArrayList<String>();

    @Override
    public void startElement(String namespaceURI, String localName, String name, Attributes atts)
            throws SAXException {
        
        name = getNameBetween(localName, name);
        HashMap<String, String> attributes = attributesToHashMap(atts);

        if (name.equals("if") || name.equals("else")) {
            // startConditional
            addCondition(name, attributes);
            return;
        } else if (name.equals("employee")) {
            // startEmployee
            addCondition(name, attributes);
            return;
        } else if (name.equals("devicemap")) {
            // There is no return here: devicemap falls through, parseElement yields null and a
            // placeholder is pushed, which matches the pop in endElement.
            parseDeviceMap(attributes.get("map"));
        } else if (name.equals("logmein")) {
            addCondition(name, attributes);
            return;
        }

        if (conditionalIsFalse()) {
            return;
        }

        LayoutElement newElement = parseElement(name, attributes);

        if (newElement != null) {
            LayoutElement parent = getCurrentParent();
            stack.push(newElement);

            if (parent != null) {
                parent.addChild(newElement);
            }

            // only save if push succeeded
            if (layout != null && newElement.getId() != null) {
                layout.putElementById(newElement);
            }
        } else {
            stack.push(null);
        }
    }

    private boolean conditionalIsFalse() {
        // it is ok to have an empty conditionStack
        return !conditionStack.isEmpty() && !conditionStack.peek();
    }

    /**
     * The format is "dev=map;dev=map", e.g. "abc=m1;xyz=m2" on device "ABC" adds only "m1". Device
     * names match ignoring case.
     */
    private void parseDeviceMap(String deviceMapString) {

        String myFlatDeviceName = Utils.getFlatModelName();
        StringTokenizer dev_map_Tokenizer = new StringTokenizer(deviceMapString, "=;", false);

        String dev;
        String map;
        while (dev_map_Tokenizer.hasMoreTokens()) {
            dev = dev_map_Tokenizer.nextToken();
            map = dev_map_Tokenizer.nextToken();
            if (dev.equalsIgnoreCase(myFlatDeviceName))
                deviceMaps.add(map);
        }

    }

    /**
     * A condition holds only where the one it sits in holds too. An "else" pushes the opposite of
     * the innermost open condition. Since </if> pops its own entry, an <else> must sit inside its
     * <if>. With no open condition, peek() throws EmptyStackException and the parse fails.
     */
    private void addCondition(String name, HashMap<String, String> attributes) {

        if (name.equals("if")) {
            String devices = attributes.get("device");
            boolean result = evaluateDeviceCondition(devices);
            conditionStack.add(result && !conditionalIsFalse());
        } else if (name.equals("employee")) {
            // you are in employee condition,
            // so if user is not an employee then the condition is false
            final boolean result;
            // Employee content needs status 1 and SDK 4 or higher; the flag is checked only after
            // both pass.
            if (MyAccountPersistence.getEmployeeStatus() != 1
                    || Utils.getSdkVersion() < 4) {
                result = false;
            } else {
                String flag = attributes.get(MYCOV_ADVANCED_FLAG);
                // the condition only holds if the flag is "false"
                boolean mycov_advanced = "false".equals(flag);
                result = mycov_advanced;
            }
            conditionStack.add(result && !conditionalIsFalse());
        } else if (name.equals("logmein")) {

            if (Utils.getSdkVersion() < SDK_7) {
                conditionStack.add(false);
            } else
            
            // only show item if LogMeIn app is present
            if (Utils.doesPackageExist(MyAccountApplication.getContext(), "com.logmein.rescue")) {
                // we have LogMeIn installed
                conditionStack.add(!conditionalIsFalse());
            } else {
                // we do NOT have LogMeIn installed
                conditionStack.add(false);
            }
        } else {
            // else: the opposite of its <if>, and false where that <if> sits in a false condition
            int size = conditionStack.size();
            boolean enclosing = size < 2 || conditionStack.get(size - 2);
            conditionStack.add(enclosing && !conditionStack.peek());
        }
    }

    /**
     * Tokens are space-separated and checked left to right. A plain name returns true on its first
     * match, and the first "!name" returns at once. E.g. "m1 !m2" with maps [m2] gives false;
     * tokens after a negation are never read.
     */
    private boolean evaluateDeviceCondition(String deviceString) {
        StringTokenizer dev_Tokenizer = new StringTokenizer(deviceString, " ");

        String next_dev;

        while (dev_Tokenizer.hasMoreTokens()) {
            next_dev = dev_Tokenizer.nextToken();

            if (next_dev.startsWith("!")) {
                // this is negative device type; it decides the result
                next_dev = next_dev.substring(1);
                return !deviceMaps.contains(next_dev);
            }
            if (deviceMaps.contains(next_dev)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns name unchanged when localName is empty, and localName when only it is set. Otherwise
     * returns localName passed through Utils.validateString.
     */
    private static String getNameBetween(String localName, String name) {
        if (!Utils.isEmpty(localName)) {
            if (Utils.isEmpty(name)) {
                name = localName;
            } else {
                name = Utils.validateString(localName);
            }
        }
        return name;
    }

    private LayoutElement parseElement(String qName, HashMap<String, String> attributes)
            throws SAXException {
        LayoutElement element = null;
        // This must be the outer element and a second one aborts the parse. The start, language
        // and device elements must come after it, since they write into layout.
        if (qName.equals("selfhelp_layout")) {
            if (layout != null) {
                // the selfhelp_layout element cannot be nested.
                throw new SAXException();
            }
            layout = new Layout(attributes);
            element = layout;

            // check version
            String version = attributes.get("version");
            // Only versions "1.0" and "2.0" are accepted; a missing or other version aborts the
            // parse.
            if ("1.0".equals(version) || "2.0".equals(version)) {
                layout.setProperty("version", version);
            } else {
                throw new SAXException("invalid version " + version);
            }
        } else if (qName.equals("list")) {
            element = new List(attributes);
        } else if (qName.equals("listheader")) {
            element = new ListHeader(attributes);
        } else if (qName.equals("navlink")) {
            element = new NavLink(attributes);
        } else if (qName.equals("htmltext")) {
            element = new HtmlText(attributes);
        } else if (qName.equals("url")) {
            element = new URL(attributes);
        } else if (qName.equals("custom")) {
            element = new Custom(attributes);
        } else if (qName.equals("start") || qName.equals("language") || qName.equals("device")) {
            // store in layout property
            for (String key : attributes.keySet()) {
                layout.setProperty(qName + "." + key, attributes.get(key));
            }
        }
        return element;
    }

    @Override
    public void endElement(String namespaceURI, String localName, String name)
            throws SAXException {
        name = getNameBetween(localName, name);
        if (name.equals("if") || name.equals("else")) {
            // end conditional
            conditionStack.pop();
        } else if (name.equals("employee") || name.equals("logmein")) {
            // end employee
            conditionStack.pop();
        } else {
            if (name.equals("selfhelp_layout")) {
                // we are cool, it cannot be another layout element,
                // we are done.
                try {
                    layout.postProcessing();
                } catch (Exception e) {
                    throw new SAXException("Invalid layout", e);
                }
            }
            // Skipped inside a false condition because startElement pushed nothing there.
            if (!stack.isEmpty() && !conditionalIsFalse()) {
                stack.pop();
            }
        }
    }

    private final LayoutElement getCurrentParent() {
        return (stack.isEmpty()) ? null : stack.peek();
    }

    /**
     * Converts the {@link Attributes} of a XML tag into an {@link HashMap}
     * object.
     * 
     * @param atts
     *            The Attributes to parse.
     * @return The HashMap containing the attributes.
     */
    private final static HashMap<String, String> attributesToHashMap(Attributes atts) {
        HashMap<String, String> attributes = new HashMap<String, String>();
        for (int i = 0; i < atts.getLength(); i++) {
            attributes.put(getNameBetween(atts.getLocalName(i), atts.getQName(i)), atts.getValue(i));
        }
        return attributes;
    }

    private String ind() {
        int size = stack.size();
        StringBuilder s = new StringBuilder(size * 4);
        for (int i = 0; i < size; i++) {
            s.append("    ");
        }
        return s.toString();
    }

    /**
     * Returns null if the stream has no selfhelp_layout element. Parser and I/O errors propagate
     * to the caller.
     */
    public static Layout parseLayout(InputStream dataStream) throws Exception {
        XMLHandler handler = new XMLHandler();

        XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        xr.setContentHandler(handler);
        xr.setEntityResolver(handler);
        InputSource inputSource = new InputSource(dataStream);
        xr.parse(inputSource);

        return handler.layout;
    }

    @Override
    public InputSource resolveEntity(String publicId, String systemId) throws IOException,
            SAXException {

        if (conditionalIsFalse()) {
            return null;
        } else if (systemId == null) {
            return super.resolveEntity(publicId, systemId);
        }

        String id;
        // "faq.xml" becomes raw resource name "faq", with 0 passed as the fallback id.
        if (systemId.endsWith(".xml")) {
            id = systemId.substring(0, systemId.length() - 4);
        } else {
            id = systemId;
        }

        // load the entity from the raw resources
        Context context = MyAccountApplication.getContext();
        InputStream iStream = Utils.getRawResource(context, id, 0);
        InputSource inputSource = new InputSource(iStream);
        return inputSource;
    }

}
