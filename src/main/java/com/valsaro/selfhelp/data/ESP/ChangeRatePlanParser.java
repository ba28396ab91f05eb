package com.valsaro.selfhelp.data.ESP;

import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.XmlParser;
import com.valsaro.selfhelp.data.model.ChangeRatePlanData;
import com.valsaro.selfhelp.data.model.PromotionDiscountData;
import com.valsaro.selfhelp.data.model.PromotionsAndDiscountsList;
import com.valsaro.selfhelp.utils.Utils;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses the prepaid change rate plan reply (subscriber/changerateplan). The reply looks like:
 *
 * <pre>
 * &lt;changeRatePlanResponse&gt;
 *   &lt;status&gt;&lt;statusCode&gt;S&lt;/statusCode&gt;&lt;errorCode/&gt;&lt;/status&gt;
 *   &lt;prepayRatePlan&gt;
 *     &lt;addedPromotions/&gt; &lt;removedPromotions/&gt; &lt;retainedPromotions/&gt;
 *   &lt;/prepayRatePlan&gt;
 * &lt;/changeRatePlanResponse&gt;
 * </pre>
 *
 * Unlike the validate parsers, a refused change is not an exception: the screens show a PIN
 * error or a system error from the data, so only a reply without a status throws.
 */
public class ChangeRatePlanParser {
    private static final String CHANGE_RATEPLAN_PATH = "changeRatePlanResponse";
    private static final String STATUS_PATH = CHANGE_RATEPLAN_PATH + "/status";
    private static final String DATA_AREA = CHANGE_RATEPLAN_PATH + "/prepayRatePlan";
    private static final String STATUS_CODE_NODE = "statusCode";
    private static final String ERROR_CODE_NODE = "errorCode";
    /**
     * The error code of a wrong PIN, compared ignoring case. It is the code the login report uses
     * for the same mistake.
     */
    private static final String PIN_ERROR_CODE = "InvalidPIN";
    private static final String PREPAID_ADDED_PROMOTIONS = "addedPromotions";
    private static final String PREPAID_REMOVED_PROMOTIONS = "removedPromotions";
    private static final String PREPAID_RETAINED_PROMOTIONS = "retainedPromotions";
    private static final String PREPAY_PROMOTION_NODE = "promotion";

    /**
     * Sets success when status/statusCode reads S, in any case, and then adds the three promotion
     * groups. Otherwise success stays false, the error code is status/errorCode (or the status
     * code when there is none), and the PIN error flag is set for InvalidPIN. A missing status
     * block or statusCode throws DataException(-2).
     */
    public static void parseChangeRatePlan(String webData, ChangeRatePlanData data) throws DataException {
        XmlParser parser = new XmlParser(webData);

        NodeList statusNodeList = parser.getNodesAt(STATUS_PATH);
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
            data.setSuccess(false);
            data.setErrorCode(Utils.validateString(errorCode));
            data.setPINError(PIN_ERROR_CODE.equalsIgnoreCase(errorCode));
            return;
        }

        data.setSuccess(true);

        NodeList ratePlanNodeList = parser.getNodesAt(DATA_AREA);
        if (ratePlanNodeList != null && ratePlanNodeList.getLength() > 0) {
            addPromotions(parser, ratePlanNodeList, PREPAID_ADDED_PROMOTIONS, data.getAddedPromotionDiscount());
            addPromotions(parser, ratePlanNodeList, PREPAID_REMOVED_PROMOTIONS, data.getRemovedPromotionDiscounts());
            addPromotions(parser, ratePlanNodeList, PREPAID_RETAINED_PROMOTIONS, data.getRetainedPromotionDiscounts());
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
