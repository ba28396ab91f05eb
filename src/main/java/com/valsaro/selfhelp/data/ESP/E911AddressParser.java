package com.valsaro.selfhelp.data.ESP;

import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.DataObject;
import com.valsaro.selfhelp.data.XmlParser;
import com.valsaro.selfhelp.data.model.E911AddressData;
import com.valsaro.selfhelp.utils.Utils;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses the three E911 address replies. The root depends on the request: address/address gives
 * getAddressResponse, address/address/validate gives validateAddressResponse and
 * address/address/update gives updateAddressResponse. Each looks like:
 *
 * <pre>
 * &lt;getAddressResponse&gt;
 *   &lt;status&gt;&lt;statusCode&gt;S&lt;/statusCode&gt;&lt;errorCode/&gt;&lt;/status&gt;
 *   &lt;address&gt;&lt;addr1/&gt;&lt;addr2/&gt;&lt;city/&gt;&lt;state/&gt;&lt;zip/&gt;&lt;/address&gt;
 * &lt;/getAddressResponse&gt;
 * </pre>
 *
 * The address element carries the stored address (get) or the address as the server corrected
 * it (validate); the update reply needs none. The address fields have the names of the request
 * parameters.
 */
public class E911AddressParser {
    private static final String GET_ADDRESS_PATH = "getAddressResponse";
    private static final String VALIDATE_ADDRESS_PATH = "validateAddressResponse";
    private static final String UPDATE_ADDRESS_PATH = "updateAddressResponse";
    private static final String STATUS_NODE = "/status";
    private static final String ADDRESS_NODE = "/address";
    private static final String STATUS_CODE_NODE = "statusCode";
    private static final String ERROR_CODE_NODE = "errorCode";
    private static final String ADDRESS1_NODE = "addr1";
    private static final String ADDRESS2_NODE = "addr2";
    private static final String CITY_NODE = "city";
    private static final String STATE_NODE = "state";
    private static final String ZIP_NODE = "zip";

    /**
     * A statusCode of "S", in any case, sets the status code to SUCCESS, copies the address when
     * the reply has one, and marks a validate request validated or an update request updated. Any
     * other code sets FAILURE and the error code (status/errorCode, or the status code when there
     * is none) and leaves the address as sent, so the screens can tell a refused address from a
     * failed call. A reply whose root does not match the request type, or without a statusCode,
     * throws DataException(-2).
     */
    public static void parseE911AddressDataResponse(String webData, E911AddressData data) throws DataException {
        XmlParser parser = new XmlParser(webData);

        String rootPath;
        if (data.getType() == DataObject.DataObjectType.E911_VALIDATE_ADDRESS) {
            rootPath = VALIDATE_ADDRESS_PATH;
        } else if (data.getType() == DataObject.DataObjectType.E911_UPDATE_ADDRESS) {
            rootPath = UPDATE_ADDRESS_PATH;
        } else {
            rootPath = GET_ADDRESS_PATH;
        }

        NodeList statusNodeList = parser.getNodesAt(rootPath + STATUS_NODE);
        if (statusNodeList == null) {
            throw new DataException(-2);
        }
        Node statusCodeNode = parser.findChildNode(statusNodeList, STATUS_CODE_NODE);
        if (statusCodeNode == null) {
            throw new DataException(-2);
        }
        String statusCode = parser.getTextChild(statusCodeNode);

        if (!"S".equalsIgnoreCase(statusCode)) {
            String errorCode = statusCode;
            Node errorCodeNode = parser.findChildNode(statusNodeList, ERROR_CODE_NODE);
            if (errorCodeNode != null && !Utils.isBlank(parser.getTextChild(errorCodeNode))) {
                errorCode = parser.getTextChild(errorCodeNode);
            }
            data.setStatusCode(E911AddressData.FAILURE);
            data.setErrorCode(Utils.validateString(errorCode));
            return;
        }

        data.setStatusCode(E911AddressData.SUCCESS);

        NodeList addressNodeList = parser.getNodesAt(rootPath + ADDRESS_NODE);
        if (addressNodeList != null && addressNodeList.getLength() > 0) {
            // The whole address is replaced, so a field the reply leaves out becomes "".
            data.setAddress1(getText(parser, addressNodeList, ADDRESS1_NODE));
            data.setAddress2(getText(parser, addressNodeList, ADDRESS2_NODE));
            data.setCity(getText(parser, addressNodeList, CITY_NODE));
            data.setState(getText(parser, addressNodeList, STATE_NODE));
            data.setZip(getText(parser, addressNodeList, ZIP_NODE));
        }

        if (data.getType() == DataObject.DataObjectType.E911_VALIDATE_ADDRESS) {
            data.setValidated(true);
        } else if (data.getType() == DataObject.DataObjectType.E911_UPDATE_ADDRESS) {
            data.setUpdated(true);
        }
    }

    private static String getText(XmlParser parser, NodeList fields, String name) {
        Node node = parser.findChildNode(fields, name);
        return (node == null) ? "" : Utils.validateString(parser.getTextChild(node));
    }
}
