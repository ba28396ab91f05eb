package com.valsaro.selfhelp.data.ESP;

import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.XmlParser;
import com.valsaro.selfhelp.data.model.CouponRefillData;
import com.valsaro.selfhelp.data.model.PromotionDiscountData;
import com.valsaro.selfhelp.utils.Utils;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses the apply coupon reply (subscriber/applycoupon). The reply looks like:
 *
 * <pre>
 * &lt;applyCouponResponse&gt;
 *   &lt;status&gt;&lt;statusCode&gt;S&lt;/statusCode&gt;&lt;/status&gt;
 *   &lt;transactionDate/&gt; &lt;newBalanceInCents/&gt; &lt;couponExpirationDate/&gt;
 *   &lt;addedPromotions&gt;&lt;promotion&gt;...&lt;/promotion&gt;&lt;/addedPromotions&gt;
 * &lt;/applyCouponResponse&gt;
 * </pre>
 *
 * Dates are XML schema dates, and promotions have the layout PromotionsAndDiscountsHelperParser
 * reads.
 */
public class ApplyCouponParser {
    private static final String APPLY_COUPON_PATH = "applyCouponResponse";
    private static final String STATUS_SUCCESS_PATH = APPLY_COUPON_PATH + "/status";
    private static final String TRANSACTION_DATE_NODE = "transactionDate";
    private static final String NEW_BALANCE_NODE = "newBalanceInCents";
    private static final String COUPON_EXPIRATION_DATE_NODE = "couponExpirationDate";
    private static final String PREPAID_ADDED_PROMOTIONS = "addedPromotions";
    private static final String PREPAY_PROMOTION_NODE = "promotion";

    /**
     * Returns the parser only when status/statusCode reads S, in any case. A rejected coupon, or
     * any other code, throws DataException(-2), which the coupon screen shows as its coupon error.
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
     * Fills the submit results. Each field is set only when its element is present and, for the
     * dates, readable; the balance is sent in cents and stored in dollars, so 2550 gives 25.5.
     */
    public static void parseApplyCoupon(String webData, CouponRefillData data) throws DataException {
        XmlParser parser = parse(webData);

        NodeList responseNodes = parser.getNodesAt(APPLY_COUPON_PATH);
        if (responseNodes == null || responseNodes.getLength() <= 0) {
            return;
        }

        Node theNode = parser.findChildNode(responseNodes, TRANSACTION_DATE_NODE);
        if (theNode != null) {
            String value = parser.getTextChild(theNode);
            if (!Utils.isBlank(value)) {
                data.setSubmitTransactionDate(Utils.convertXMLSchemaDate(value));
            }
        }

        theNode = parser.findChildNode(responseNodes, NEW_BALANCE_NODE);
        if (theNode != null) {
            data.setSubmitNewBalance(Utils.parseFloatValue(parser.getTextChild(theNode)) / 100);
        }

        theNode = parser.findChildNode(responseNodes, COUPON_EXPIRATION_DATE_NODE);
        if (theNode != null) {
            String value = parser.getTextChild(theNode);
            if (!Utils.isBlank(value)) {
                data.setSubmitCouponExpirationDate(Utils.convertXMLSchemaDate(value));
            }
        }

        Node promotionDiscountNode = parser.findChildNode(responseNodes, PREPAID_ADDED_PROMOTIONS);
        if (promotionDiscountNode != null) {
            NodeList promotionNodeList = promotionDiscountNode.getChildNodes();
            if (promotionNodeList != null && promotionNodeList.getLength() > 0) {
                for (int i = 0; i < promotionNodeList.getLength(); i++) {
                    if (PREPAY_PROMOTION_NODE.equals(promotionNodeList.item(i).getLocalName())) {
                        Node promotionNode = promotionNodeList.item(i);
                        PromotionDiscountData promotion =
                                PromotionsAndDiscountsHelperParser.parsePromotionsAndDiscounts(parser, promotionNode);
                        data.getAddedPromotionDiscount().addPromotionDiscount(promotion);
                    }
                }
            }
        }
    }
}
