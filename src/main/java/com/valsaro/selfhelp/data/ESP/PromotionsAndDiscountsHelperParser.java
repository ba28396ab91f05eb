/*
 * Builds a PromotionDiscountData from one promotion element the caller has already located, using
 * the caller's XmlParser for child lookups. Top-level children give the identifier, the
 * descriptions, the state and the award start and end dates. A nested awardTrigger element
 * supplies the expiry date, the rate plan id and the feature id. Every field is optional.
 */
package com.valsaro.selfhelp.data.ESP;

import com.valsaro.selfhelp.data.XmlParser;
import com.valsaro.selfhelp.data.model.PromotionDiscountData;
import com.valsaro.selfhelp.utils.Utils;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PromotionsAndDiscountsHelperParser {
    /**
     * promotionDiscountNode must be non-null because getChildNodes is called on it directly. If it
     * has no children, the new object is returned with every field left at its construction
     * default.
     */
    public static PromotionDiscountData parsePromotionsAndDiscounts(XmlParser parser, Node promotionDiscountNode) {
        PromotionDiscountData promodata = new PromotionDiscountData();
        NodeList promodataNodes = promotionDiscountNode.getChildNodes();
        Node node = null;
        String value = null;
        if (promodataNodes != null && promodataNodes.getLength() > 0) {
            node = parser.findChildNode(promodataNodes, "identifier");
            if (node != null) {
                value = parser.getTextChild(node);
                promodata.setPromotionIdentifier(value);
            }
            node = parser.findChildNode(promodataNodes, "description");
            if (node != null) {
                value = parser.getTextChild(node);
                promodata.setPromotionDescription(value);
            }
            node = parser.findChildNode(promodataNodes, "shortDescription");
            if (node != null) {
                value = parser.getTextChild(node);
                promodata.setPromotionShortDescription(value);
            }
            node = parser.findChildNode(promodataNodes, "state");
            if (node != null) {
                value = parser.getTextChild(node);
                promodata.setPromotionState(value);
            }
            // Dates are converted only when the text is not blank, so an empty awardStartDate
            // element leaves the date unset instead of passing blank text to
            // Utils.convertXMLSchemaDate.
            node = parser.findChildNode(promodataNodes, "awardStartDate");
            if (node != null) {
                value = parser.getTextChild(node);
                if (!Utils.isBlank(value)) {
                    promodata.setAwardStartDate(Utils.convertXMLSchemaDate(value));
                }
            }
            node = parser.findChildNode(promodataNodes, "awardEndDate");
            if (node != null) {
                value = parser.getTextChild(node);
                if (!Utils.isBlank(value)) {
                    promodata.setAwardEndDate(Utils.convertXMLSchemaDate(value));
                }
            }
            // awardTrigger gets its own variable because node is reused for its children. The
            // expiry date, rate plan id and feature id are read only from inside this element,
            // never from the top level.
            Node awardTriggerNode = parser.findChildNode(promodataNodes, "awardTrigger");
            if (awardTriggerNode != null) {

                NodeList awards = awardTriggerNode.getChildNodes();
                if (awards != null && awards.getLength() > 0) {
                    node = parser.findChildNode(awards, "expiryDate");
                    if (node != null) {
                        value = parser.getTextChild(node);
                        if (!Utils.isBlank(value)) {
                            promodata.setExpiryDate(Utils.convertXMLSchemaDate(value));
                        }
                    }
                    node = parser.findChildNode(awards, "ratePlanId");
                    if (node != null) {
                        value = parser.getTextChild(node);
                        promodata.setPromotionRatePlanId(value);
                    }
                    node = parser.findChildNode(awards, "featureId");
                    if (node != null) {
                        value = parser.getTextChild(node);
                        promodata.setPromotionFeatureId(value);
                    }
                }
            }
        }
        // A new object is returned on every call, so callers never receive null from this method.
        return promodata;
    }
}
