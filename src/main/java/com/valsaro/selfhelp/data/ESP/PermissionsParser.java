/*
 * Reads a getPermissionsResponse XML document into AuthorizationData: the permission text, the
 * registration and employee flags, and the ZIP code. The private parse step must pass first. It
 * requires a statusCode of S, compared case-insensitively, and otherwise throws DataException(-2).
 * Each profile field is then copied only when present.
 */
package com.valsaro.selfhelp.data.ESP;

import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.XmlParser;
import com.valsaro.selfhelp.data.model.AuthorizationData;
import com.valsaro.selfhelp.utils.Utils;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PermissionsParser {
    private static final String PERMISSIONS_PATH="getPermissionsResponse";
    private static final String STATUS_SUCCESS_PATH="getPermissionsResponse/status";
    private static final String CUSTOMER_PROFILE="getPermissionsResponse/customerProfile";
    private static final String PERMISSION="permission";
    private static final String IS_REGISTERED="isRegistered";
    private static final String IS_EMPLOYEE="isEmployee";
    private static final String ZIP_CODE = "zip";

    /**
     * A missing status element, a missing statusCode child, or any code other than S all end in
     * DataException(-2). When the child is missing, value stays null and the literal-first
     * comparison simply fails.
     */
    private static XmlParser parse(String jsonArg) throws DataException{
        XmlParser parser = new XmlParser(jsonArg);
        String statusNodepath = STATUS_SUCCESS_PATH;
        NodeList successNodeList = parser.getNodesAt(statusNodepath);
        if (successNodeList == null) {
            throw new DataException(-2);
        }
        Node returnCodeNode = parser.findChildNode(successNodeList, "statusCode");
        String value = null;
        if (returnCodeNode != null) {
            value = parser.getTextChild(returnCodeNode);
        }
        if (!"S".equalsIgnoreCase(value)){
            throw new DataException(-2);
        }
        return parser;
    }

    /**
     * Fills authorizationData in place. When customerProfile is absent or empty, nothing is set
     * and no error is raised, so the caller's existing values remain.
     */
    public static void parsePermissions(String xmlArg, AuthorizationData authorizationData)throws DataException{
        Node theNode;
        NodeList nodeList;
        XmlParser parser = parse(xmlArg);
        if (parser == null) {
            throw new DataException(-2);
        }
        nodeList = parser.getNodesAt(CUSTOMER_PROFILE);
        if (nodeList != null && nodeList.getLength() > 0) {
            theNode = parser.findChildNode(nodeList,PERMISSION);
            if (theNode != null) {
                authorizationData.setPermission(parser.getTextChild(theNode));
            }
            theNode = parser.findChildNode(nodeList,IS_REGISTERED);
            if (theNode != null) {
                // isRegistered and isEmployee become booleans through Utils.isTrue.
                authorizationData.setPasswordRegistered(Utils.isTrue(parser.getTextChild(theNode)));
            }
            theNode = parser.findChildNode(nodeList, IS_EMPLOYEE);
            if (theNode != null) {
                authorizationData.setEmployee(Utils.isTrue(parser.getTextChild(theNode)));
            }
            theNode = parser.findChildNode(nodeList, ZIP_CODE);
            if (theNode != null) {
                authorizationData.setZipCode(parser.getTextChild(theNode));
            }

        }
    }
}
