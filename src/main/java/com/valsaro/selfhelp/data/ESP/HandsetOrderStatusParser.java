/*
 * Turns three XML responses about handset orders into the HandsetOrderStatusData model: an order
 * list, an order's details and an order's event history. Each public method first calls the
 * private parse helper, which builds an XmlParser and throws DataException(-2) when the expected
 * root path yields no node list. parseOrders adds one HandsetOrderStatus per order entry, and
 * parseHandsetOrderDetails and parseHandsetOrderSummary fill a single such status in place with
 * summary, shipping, line items and history. A missing child element is tolerated: the matching
 * setter is skipped or a default is used.
 */
package com.valsaro.selfhelp.data.ESP;

import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.XmlParser;
import com.valsaro.selfhelp.data.model.HandsetOrderStatusData;
import com.valsaro.selfhelp.utils.Utils;

import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HandsetOrderStatusParser {
    /**
     * Each root name is the only thing parse checks, and it is paired with the deeper area path
     * that the method then actually reads.
     */
    private static final String HSOS_LIST_PATH = "GetOrdersResponse";
    private static final String HSOS_LIST_ORDERLIST_AREA = "GetOrdersResponse/orderList";
    private static final String HSOS_SUMMARY_PATH = "GetOrderSummaryResponse";
    private static final String HSOS_SUMMARY_HISTORY_AREA = "GetOrderSummaryResponse/orderSummary/orderHistory";
    private static final String HSOS_DETAILS_PATH = "GetOrderDetailsResponse";
    private static final String HSOS_DETAILS_SUMMARY_AREA = "GetOrderDetailsResponse/orderDetails/orderSummary";

    /**
     * Local names used to pick repeated elements inside loops; text nodes have a null local name
     * under DOM, so the equals checks skip them.
     */
    private static final String ORDER_LIST_NODE = "orders";
    private static final String ORDER_DETAIL_NODE = "orderItem";
    private static final String ORDER_HISTORY_NODE = "event";
    private static final String ORDER_SHIPPING_NODE = "orderDelivery";

    /**
     * Same element name as ORDER_LIST_SAP_ORDER_NUMBER, but this one is read from the details
     * summary area while the other is read inside each order list entry.
     */
    private static final String SAP_ORDER_NUMBER = "sapOrderNumber";
    
    // Details
    private static final String ORDER_SUMMARY_MSISDN = "msisdn";
    private static final String ORDER_NUMBER = "orderNumber";
    /**
     * estimatedDeliveryDate is looked up directly under the details summary area, whereas the
     * other shipping names below are searched only among orderDelivery's children.
     */
    private static final String ORDER_SHIPPING_EST_DEL = "estimatedDeliveryDate";
    private static final String ORDER_SHIPPING_CARRIER_NAME = "carrierName";
    private static final String ORDER_SHIPPING_CONTACT_INFO = "contactInfo";
    private static final String ORDER_SHIPPING_CARRIER_URL = "carrierURL";
    private static final String ORDER_SHIPPING_TRACKING = "trackingNumber";

    private static final String ORDER_DETAIL_DESCRIPTION = "description";
    private static final String ORDER_DETAIL_QUANTITY = "quantity";
    private static final String ORDER_DETAIL_PRICE = "netPrice";

    private static final String ORDER_HISTORY_EVENT_DATE = "eventDateTime";
    private static final String ORDER_HISTORY_EVENT_TYPE = "eventType";

    private static final String ORDER_SUMMARY_GIFT_INDICATOR="giftIndicator";
    private static final String ORDER_SUMMARY_STATUS = "orderStatus";
    private static final String ORDER_SUMMARY_DATE = "orderDateTime";

    private static final String ORDER_LIST_SAP_ORDER_NUMBER = "sapOrderNumber";

    /**
     * Verifies only that the root path resolves to a node list and inspects no status code; a null
     * list means the response is not of the expected kind.
     */
    private static XmlParser parse(String path, String jsonArg) throws DataException {
        XmlParser parser = new XmlParser(jsonArg);
        String statusNodepath = path;
        NodeList successNodeList = parser.getNodesAt(statusNodepath);
        if (successNodeList == null) {
            throw new DataException(-2);
        }
        return parser;
    }

    /**
     * Calls addHandsetOrderStatus once for each orders element under GetOrdersResponse/orderList
     * and stores only its SAP order number. Nothing here clears earlier entries in hsosData. A
     * missing or empty orderList adds nothing and raises no error.
     */
    public static void parseOrders(String xmlData, HandsetOrderStatusData hsosData) throws DataException {
        NodeList theNodes;
        Node theNode;
        XmlParser parser = parse(HSOS_LIST_PATH, xmlData);
        if (parser == null) {
            throw new DataException(-2);
        }
        theNodes = parser.getNodesAt(HSOS_LIST_ORDERLIST_AREA);

        if (theNodes != null && theNodes.getLength() > 0) {
            int nodeCount = theNodes.getLength();
            for (int index = 0; index < nodeCount; index++) {
                theNode = theNodes.item(index);
                if (theNode !=null && ORDER_LIST_NODE.equals(theNode.getLocalName())) {

                    NodeList orderNodes = theNode.getChildNodes();
                    // Stays empty when the entry has no sapOrderNumber child, so a record is still
                    // created, just with an empty number.
                    String theSapOrder="";
                    if (orderNodes != null) {
                        // Reusing theNode is harmless because the next pass of the loop reads
                        // theNodes.item(index) again.
                        theNode = parser.findChildNode(orderNodes, ORDER_LIST_SAP_ORDER_NUMBER);
                        if (theNode != null) {
                            theSapOrder = parser.getTextChild(theNode);
                        }
                        HandsetOrderStatusData.HandsetOrderStatus hsosOrder = hsosData.addHandsetOrderStatus();
                        hsosOrder.setSAPOrderNumber(theSapOrder);
                    }
                }
            }
        }
    }

    /**
     * Fills one existing HandsetOrderStatus from a GetOrderDetailsResponse in three passes over
     * the same summary-area node list: scalar summary fields, then shipping data, then every
     * orderItem line. If that area is absent or empty, the method returns before touching
     * hsosData.
     */
    public static void parseHandsetOrderDetails(String xmlData, HandsetOrderStatusData.HandsetOrderStatus hsosData) throws DataException {
        Node theNode;
        NodeList theNodes, theItemNodes;
        String theMSISDN, theDescription, theTemp;
        float thePrice;
        int theQuantity;

        // Order Summary
        XmlParser parser = parse(HSOS_DETAILS_PATH, xmlData);
        if (parser == null) {
            throw new DataException(-2);
        }

        theNodes = parser.getNodesAt(HSOS_DETAILS_SUMMARY_AREA);
        if (theNodes == null || theNodes.getLength() <= 0) {
        	return;
        }

        // Each summary field is optional; when its element is missing, the value already held in
        // hsosData is left as it was.
        theNode = parser.findChildNode(theNodes, SAP_ORDER_NUMBER);
        if (theNode != null) {
            hsosData.setSAPOrderNumber(parser.getTextChild(theNode));
        }

        theNode = parser.findChildNode(theNodes, ORDER_NUMBER);
        if (theNode != null) {
            hsosData.setOrderNumber(parser.getTextChild(theNode));
        }

        theNode = parser.findChildNode(theNodes, ORDER_SUMMARY_DATE);
        if (theNode != null) {
            // A null Calendar from Utils.convertXMLSchemaDate leaves the order date unchanged
            // instead of failing.
            Calendar theCal = Utils.convertXMLSchemaDate(parser.getTextChild(theNode));
            if (theCal != null) {
                hsosData.setOrderDate(theCal.getTime());
            }
        }

        theNode = parser.findChildNode(theNodes, ORDER_SUMMARY_MSISDN);
        if (theNode != null) {
            hsosData.setMSISDN(parser.getTextChild(theNode));
        }

        theNode = parser.findChildNode(theNodes, ORDER_SUMMARY_STATUS);
        if (theNode != null) {
            hsosData.setOrderStatus(parser.getTextChild(theNode));
        }

        theNode = parser.findChildNode(theNodes, ORDER_SUMMARY_GIFT_INDICATOR);
        if (theNode != null) {
            hsosData.setGiftIndicator(Utils.isTrue(parser.getTextChild(theNode)));
        }

        //Shipping
        HandsetOrderStatusData.HandsetOrderShippingDetails shipping = hsosData.getHandsetOrderShippingDetails();

        theNode=parser.findChildNode(theNodes,ORDER_SHIPPING_EST_DEL);
        if (theNode!=null) {
            Calendar theCal = Utils.convertXMLSchemaDate(parser.getTextChild(theNode));
            if (theCal!=null) {
                shipping.setEstimatedDelivery(theCal.getTime());
            }
        }

        // Carrier name, tracking number, contact info and carrier URL sit one level deeper, so
        // they are searched among orderDelivery's children.
        theNode = parser.findChildNode(theNodes, ORDER_SHIPPING_NODE);

        if (theNode != null) {
            theItemNodes = theNode.getChildNodes();
            if (theItemNodes != null) {
                theNode = parser.findChildNode(theItemNodes, ORDER_SHIPPING_CARRIER_NAME);
                if (theNode != null) {
                    shipping.setCarrierName(parser.getTextChild(theNode));
                }

                theNode = parser.findChildNode(theItemNodes, ORDER_SHIPPING_TRACKING);
                if (theNode != null) {
                    shipping.setTrackingNumber(parser.getTextChild(theNode));
                }

                theNode = parser.findChildNode(theItemNodes, ORDER_SHIPPING_CONTACT_INFO);
                if (theNode != null) {
                    shipping.setContactInfo(parser.getTextChild(theNode));
                }
                theNode = parser.findChildNode(theItemNodes, ORDER_SHIPPING_CARRIER_URL);
                if (theNode != null) {
                    shipping.setCarrierURL(parser.getTextChild(theNode));
                }
            }
        }

        // The Details
        int nodeCount = theNodes.getLength();
        for (int index = 0; index < nodeCount; index++) {
            theNode = theNodes.item(index);
            if (theNode != null && ORDER_DETAIL_NODE.equals(theNode.getLocalName())) {
                theItemNodes = theNode.getChildNodes();
                // Set some defaults
                theMSISDN = "";
                theQuantity = 0;
                theDescription = "";
                thePrice = 0f;

                if (theItemNodes != null) {
                    theNode = parser.findChildNode(theItemNodes, ORDER_SUMMARY_MSISDN);
                    if (theNode != null) {
                        theMSISDN = parser.getTextChild(theNode);
                        // An msisdn element whose text comes back null gets a fixed all-zero
                        // ten-digit string, while a missing msisdn element keeps the empty
                        // default.
                        if (theMSISDN==null) {
                            theMSISDN="0000000000";
                        }
                    }

                    theNode = parser.findChildNode(theItemNodes, ORDER_DETAIL_QUANTITY);
                    if (theNode != null) {
                        theTemp = parser.getTextChild(theNode);
                        // When the quantity or price element is absent, the value stays at 0 or
                        // 0f.
                        theQuantity = Utils.parseNumberValue(theTemp);
                    }

                    theNode = parser.findChildNode(theItemNodes, ORDER_DETAIL_DESCRIPTION);
                    if (theNode != null) {
                        theDescription = parser.getTextChild(theNode);
                    }

                    theNode = parser.findChildNode(theItemNodes, ORDER_DETAIL_PRICE);
                    if (theNode != null) {
                        theTemp = parser.getTextChild(theNode);
                        thePrice = Utils.parseFloatValue(theTemp);
                    }
                    // One detail is added for each orderItem that has a non-null child list, even
                    // when none of the four fields were found.
                    hsosData.getHandsetOrderDetails().addHandsetOrderDetail(theMSISDN, theQuantity, theDescription, thePrice);
                }
            }
        }
        // Runs once after all lines are added, and also when no orderItem elements were found.
        hsosData.getHandsetOrderDetails().sort();
    }

    /**
     * Adds one entry to the status's HandsetOrderHistory for each event element under the
     * orderHistory area, pairing the label from getHistoryFriendlyName with the event time. If the
     * area is absent or empty, nothing is changed.
     */
    public static void parseHandsetOrderSummary(String theXML, HandsetOrderStatusData.HandsetOrderStatus hsosData) throws DataException {
        NodeList theNodes, theIDNodes;
        Node theNode;
        String theEventType;
        Date theEventDate;

        XmlParser parser = parse(HSOS_SUMMARY_PATH, theXML);
        if (parser == null) {
            throw new DataException(-2);
        }

        theNodes = parser.getNodesAt(HSOS_SUMMARY_HISTORY_AREA);
        if (theNodes == null || theNodes.getLength() <= 0) {
        	return;
        }

        HandsetOrderStatusData.HandsetOrderHistory hso_history = hsosData.getHandsetOrderHistory();
        int nodeCount = theNodes.getLength();
        for (int index = 0; index < nodeCount; index++) {
            theNode = theNodes.item(index);
            if (theNode !=null && ORDER_HISTORY_NODE.equals(theNode.getLocalName())) {
                theIDNodes = theNode.getChildNodes();
                if (theIDNodes != null) {
                    theEventType = "";
                    // Defaults to the moment of parsing, so an event whose eventDateTime is
                    // missing or cannot be converted is recorded with the current time instead of
                    // being dropped.
                    theEventDate = new Date();
                    theNode = parser.findChildNode(theIDNodes, ORDER_HISTORY_EVENT_TYPE);
                    if (theNode != null) {
                        theEventType = parser.getTextChild(theNode);
                    }

                    theNode = parser.findChildNode(theIDNodes, ORDER_HISTORY_EVENT_DATE);
                    if (theNode != null) {
                        Calendar theCal = Utils.convertXMLSchemaDate(parser.getTextChild(theNode));
                        if (theCal != null) {
                            theEventDate = theCal.getTime();
                        }
                    }
                    hso_history.addHandsetOrderHistoryItem(getHistoryFriendlyName(theEventType), theEventDate);
                }
            }
        }
    }
    /**
     * Matches the event type case-insensitively, testing each name in order after the blank check.
     * For example, both "orderplaced" and "OrderPlaced" give "Being Processed". Input that
     * Utils.isBlank accepts gives "Unknown Event", and any other unrecognized type is returned
     * unchanged, so it still shows up under its raw name.
     */
    private static String getHistoryFriendlyName(String eventType) {
        final String FRIENDLY_BACKORDERED = "Backordered";
        final String FRIENDLY_CANCELLED = "Cancelled";
        final String FRIENDLY_DELIVERED = "Delivered";
        final String FRIENDLY_PROCESSING = "Being Processed";
        final String FRIENDLY_SHIPPED = "Shipped";
        final String FRIENDLY_ATTEMPTED_DELIVERY = "Attempted Delivery";
        final String FRIENDLY_RETURN_IN_TRANSIT = "Return in Transit";
        final String FRIENDLY_RETURN_RECEIVED = "Return Item Received";
        final String FRIENDLY_UNKNOWN = "Unknown Event";

        String theFriendly;

        // Without this check, a null eventType would fail every literal-first comparison and be
        // returned as the label itself.
        if (Utils.isBlank(eventType)) {
            theFriendly=FRIENDLY_UNKNOWN;
        } else if ("AttemptedDelivery".equalsIgnoreCase(eventType)) {
            theFriendly = FRIENDLY_ATTEMPTED_DELIVERY;
        } else if ("BackOrdered".equalsIgnoreCase(eventType)) {
            theFriendly = FRIENDLY_BACKORDERED;
        } else if ("OrderCancelled".equalsIgnoreCase(eventType)) {
            theFriendly = FRIENDLY_CANCELLED;
        } else if ("OrderDelivery".equalsIgnoreCase(eventType)) {
            theFriendly = FRIENDLY_DELIVERED;
        } else if ("OrderPlaced".equalsIgnoreCase(eventType)) {
            theFriendly = FRIENDLY_PROCESSING;
        } else if ("OrderShipped".equalsIgnoreCase(eventType)) {
            theFriendly = FRIENDLY_SHIPPED;
        } else if ("ReturnInTransit".equalsIgnoreCase(eventType)) {
            theFriendly = FRIENDLY_RETURN_IN_TRANSIT;
        } else if ("ReturnReceived".equalsIgnoreCase(eventType)) {
            theFriendly = FRIENDLY_RETURN_RECEIVED;
        } else {
            // pass through (the "unknown" event type)
            theFriendly=eventType;
        }

        return theFriendly;
    }
}
