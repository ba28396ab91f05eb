package com.valsaro.selfhelp.data.ESP;

import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.XmlParser;
import com.valsaro.selfhelp.data.model.AccountActivityEventsData;
import com.valsaro.selfhelp.utils.Utils;

import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses one page of the account activity event reply (accountactivityevent/AccountActivityEventText).
 * The reply looks like:
 *
 * <pre>
 * &lt;GetAccountActivityEventTextResponse&gt;
 *   &lt;status&gt;&lt;statusCode&gt;S&lt;/statusCode&gt;&lt;/status&gt;
 *   &lt;accountActivityEventList&gt;
 *     &lt;accountActivityEvent&gt;
 *       &lt;eventId/&gt; &lt;eventDateTime/&gt; &lt;shortDescription/&gt; &lt;category/&gt; &lt;eventDescription/&gt;
 *     &lt;/accountActivityEvent&gt; ...
 *   &lt;/accountActivityEventList&gt;
 * &lt;/GetAccountActivityEventTextResponse&gt;
 * </pre>
 */
public class AccountActivityEventParser {
    private static final String AAE_PATH = "GetAccountActivityEventTextResponse";
    private static final String STATUS_SUCCESS_PATH = AAE_PATH + "/status";
    private static final String AAE_LIST_AREA = AAE_PATH + "/accountActivityEventList";

    private static final String AAE_EVENT_NODE = "accountActivityEvent";
    private static final String AAE_EVENT_ID = "eventId";
    private static final String AAE_EVENT_DATE = "eventDateTime";
    private static final String AAE_SHORT_DESCRIPTION = "shortDescription";
    private static final String AAE_CATEGORY = "category";
    private static final String AAE_EVENT_DESCRIPTION = "eventDescription";

    /**
     * Returns the parser only when status/statusCode reads S, in any case. Anything else throws
     * DataException(-2).
     */
    private static XmlParser parse(String webData) throws DataException {
        XmlParser parser = new XmlParser(webData);
        NodeList successNodeList = parser.getNodesAt(STATUS_SUCCESS_PATH);
        if (successNodeList == null) {
            throw new DataException(-2);
        }
        Node returnCodeNode = parser.findChildNode(successNodeList, "statusCode");
        String value = null;
        if (returnCodeNode != null) {
            value = parser.getTextChild(returnCodeNode);
        }
        if (!"S".equalsIgnoreCase(value)) {
            throw new DataException(-2);
        }
        return parser;
    }

    /**
     * Appends one event per accountActivityEvent element, in reply order (the query asks for
     * newest first). A missing text field gives "". A missing or unreadable date gives the time of
     * parsing, as HandsetOrderStatusParser does, since the alert screen reads every event's date.
     * A reply without the list adds nothing, which the screens show as the end of the data.
     */
    public static void parseAccountActivityEvents(String webData, AccountActivityEventsData data) throws DataException {
        XmlParser parser = parse(webData);

        NodeList eventNodes = parser.getNodesAt(AAE_LIST_AREA);
        if (eventNodes == null || eventNodes.getLength() <= 0) {
            return;
        }

        for (int i = 0; i < eventNodes.getLength(); i++) {
            Node eventNode = eventNodes.item(i);
            // Whitespace text has a null local name, which equals on the constant handles.
            if (!AAE_EVENT_NODE.equals(eventNode.getLocalName())) {
                continue;
            }
            NodeList fields = eventNode.getChildNodes();

            String id = getText(parser, fields, AAE_EVENT_ID);
            String shortDescription = getText(parser, fields, AAE_SHORT_DESCRIPTION);
            String category = getText(parser, fields, AAE_CATEGORY);
            String eventDescription = getText(parser, fields, AAE_EVENT_DESCRIPTION);

            Date eventDate = new Date();
            Calendar cal = Utils.convertXMLSchemaDate(getText(parser, fields, AAE_EVENT_DATE));
            if (cal != null) {
                eventDate = cal.getTime();
            }

            data.addAccountActivityEvent(id, eventDate, shortDescription, category, eventDescription);
        }
    }

    private static String getText(XmlParser parser, NodeList fields, String name) {
        Node node = parser.findChildNode(fields, name);
        return (node == null) ? "" : Utils.validateString(parser.getTextChild(node));
    }
}
