package com.valsaro.selfhelp.data.ESP;

import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.XmlParser;
import com.valsaro.selfhelp.data.model.ChangeFeaturesPostpaidData;
import com.valsaro.selfhelp.data.model.ChangeFeaturesPrepaidData;
import com.valsaro.selfhelp.data.model.PromotionDiscountData;
import com.valsaro.selfhelp.data.model.PromotionsAndDiscountsList;
import com.valsaro.selfhelp.utils.Utils;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses the change features reply (subscriber/changefeatures) for prepaid and postpaid. The
 * reply looks like:
 *
 * <pre>
 * &lt;changeFeatureResponse&gt;
 *   &lt;status&gt;&lt;statusCode&gt;S&lt;/statusCode&gt;&lt;errorCode/&gt;&lt;/status&gt;
 *   &lt;prepayFeature&gt;
 *     &lt;addedPromotions/&gt; &lt;removedPromotions/&gt; &lt;retainedPromotions/&gt;
 *   &lt;/prepayFeature&gt;
 * &lt;/changeFeatureResponse&gt;
 * </pre>
 *
 * A postpaid reply has no prepayFeature area. A refused change is not an exception: the screens
 * read success, the PIN error flag and the error code, so only a reply without a status throws.
 */
public class ChangeFeaturesParser {
    private static final String CHANGE_FEATURE_PATH = "changeFeatureResponse";
    private static final String STATUS_PATH = CHANGE_FEATURE_PATH + "/status";
    private static final String PREPAID_DATA_AREA = CHANGE_FEATURE_PATH + "/prepayFeature";
    private static final String STATUS_CODE_NODE = "statusCode";
    private static final String ERROR_CODE_NODE = "errorCode";
    /**
     * The error code of a wrong PIN, compared ignoring case, as in ChangeRatePlanParser.
     */
    private static final String PIN_ERROR_CODE = "InvalidPIN";
    private static final String PREPAID_ADDED_PROMOTIONS = "addedPromotions";
    private static final String PREPAID_REMOVED_PROMOTIONS = "removedPromotions";
    private static final String PREPAID_RETAINED_PROMOTIONS = "retainedPromotions";
    private static final String PREPAY_PROMOTION_NODE = "promotion";

    /**
     * Returns the status children. A missing status block or statusCode throws
     * DataException(-2).
     */
    private static NodeList getStatus(XmlParser parser) throws DataException {
        NodeList statusNodeList = parser.getNodesAt(STATUS_PATH);
        if (statusNodeList == null || parser.findChildNode(statusNodeList, STATUS_CODE_NODE) == null) {
            throw new DataException(-2);
        }
        return statusNodeList;
    }

    private static boolean isSuccess(XmlParser parser, NodeList statusNodeList) {
        Node statusCodeNode = parser.findChildNode(statusNodeList, STATUS_CODE_NODE);
        return "S".equalsIgnoreCase(parser.getTextChild(statusCodeNode));
    }

    /**
     * status/errorCode when present and not blank, otherwise the status code itself; never null.
     */
    private static String getErrorCode(XmlParser parser, NodeList statusNodeList) {
        Node errorCodeNode = parser.findChildNode(statusNodeList, ERROR_CODE_NODE);
        if (errorCodeNode != null && !Utils.isBlank(parser.getTextChild(errorCodeNode))) {
            return parser.getTextChild(errorCodeNode);
        }
        Node statusCodeNode = parser.findChildNode(statusNodeList, STATUS_CODE_NODE);
        return Utils.validateString(parser.getTextChild(statusCodeNode));
    }

    /**
     * On statusCode S, in any case, sets success and adds the three promotion groups. Otherwise
     * success stays false with the error code, and the PIN error flag is set for InvalidPIN.
     */
    public static void parseChangeFeatures(String webData, ChangeFeaturesPrepaidData data) throws DataException {
        XmlParser parser = new XmlParser(webData);
        NodeList statusNodeList = getStatus(parser);

        if (!isSuccess(parser, statusNodeList)) {
            String errorCode = getErrorCode(parser, statusNodeList);
            data.setSuccess(false);
            data.setErrorCode(errorCode);
            data.setPINError(PIN_ERROR_CODE.equalsIgnoreCase(errorCode));
            return;
        }

        data.setSuccess(true);

        NodeList featureNodeList = parser.getNodesAt(PREPAID_DATA_AREA);
        if (featureNodeList != null && featureNodeList.getLength() > 0) {
            addPromotions(parser, featureNodeList, PREPAID_ADDED_PROMOTIONS, data.getAddedPromotionDiscount());
            addPromotions(parser, featureNodeList, PREPAID_REMOVED_PROMOTIONS, data.getRemovedPromotionDiscounts());
            addPromotions(parser, featureNodeList, PREPAID_RETAINED_PROMOTIONS, data.getRetainedPromotionDiscounts());
        }
    }

    /**
     * On statusCode S, in any case, sets success. Otherwise success stays false with the error
     * code. Postpaid changes take no PIN.
     */
    public static void parseChangeFeatures(String webData, ChangeFeaturesPostpaidData data) throws DataException {
        XmlParser parser = new XmlParser(webData);
        NodeList statusNodeList = getStatus(parser);

        if (isSuccess(parser, statusNodeList)) {
            data.setSuccess(true);
        } else {
            data.setSuccess(false);
            data.setErrorCode(getErrorCode(parser, statusNodeList));
        }
    }

    /**
     * Adds each promotion child of the group element to list. A missing group adds nothing.
     */
    private static void addPromotions(XmlParser parser, NodeList nodeList, String groupName, PromotionsAndDiscountsList list) {
        Node promotionDiscountNode = parser.findChildNode(nodeList, groupName);
        if (promotionDiscountNode != null) {
            NodeList promotionNodeList = promotionDiscountNode.getChildNodes();
            if (promotionNodeList != null && promotionNodeList.getLength() > 0) {
                for (int i = 0; i < promotionNodeList.getLength(); i++) {
                    if (PREPAY_PROMOTION_NODE.equals(promotionNodeList.item(i).getLocalName())) {
                        Node promotionNode = promotionNodeList.item(i);
                        PromotionDiscountData promotion =
                                PromotionsAndDiscountsHelperParser.parsePromotionsAndDiscounts(parser, promotionNode);
                        list.addPromotionDiscount(promotion);
                    }
                }
            }
        }
    }
}
