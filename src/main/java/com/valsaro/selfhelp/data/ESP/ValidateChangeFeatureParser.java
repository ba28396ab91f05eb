/*
 * Checks a validate-change-feature XML reply for a success status, then copies its contents into a
 * prepaid or postpaid data object that the caller supplies. Both public overloads first call the
 * private parse, which builds one XmlParser and throws DataException(-2) unless the status code
 * reads "S". They then use that same parser to look up named children among the nodes at the
 * prepaid or postpaid data area. The prepaid path reads two flags, feature and rate plan conflicts
 * as description texts, and three groups of promotions built by
 * PromotionsAndDiscountsHelperParser. The postpaid path reads conflicting feature texts and a list
 * of discounts. Sections missing from the reply leave the data object as it was, and the shown
 * code only sets or adds values on it and never resets it.
 */
package com.valsaro.selfhelp.data.ESP;

import com.valsaro.selfhelp.data.DataException;
import com.valsaro.selfhelp.data.XmlParser;
import com.valsaro.selfhelp.data.model.PromotionDiscountData;
import com.valsaro.selfhelp.data.model.ValidateChangeFeaturePostpaidData;
import com.valsaro.selfhelp.data.model.ValidateChangeFeaturePrepaidData;
import com.valsaro.selfhelp.utils.Utils;

import java.util.Calendar;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This utility class is used to parse the xml to get validate change feature response
 */
public class ValidateChangeFeatureParser {
    /**
     * Root element of the reply; the data area and status paths below are built by joining child
     * names onto it with "/".
     */
    private static final String VALIDATE_CHANGE_FEATURE_PATH = "validateChangeFeatureResponse";
    /**
     * Path the postpaid overload hands to getNodesAt; the prepaid overload uses the sibling
     * prepayFeature path instead.
     */
    private static final String POSTPAID_DATA_AREA = VALIDATE_CHANGE_FEATURE_PATH + "/postpayFeature";
    private static final String PREPAID_DATA_AREA = VALIDATE_CHANGE_FEATURE_PATH + "/prepayFeature";
    /**
     * Status block that parse checks before any data is read; its statusCode child decides
     * success.
     */
    private static final String STATUS_SUCCESS_PATH = VALIDATE_CHANGE_FEATURE_PATH + "/status";
    private static final String FEATURE_NODE = "feature";
    /**
     * The child names from here down are looked up among the nodes returned for a data area, or
     * inside a nested conflict, feature or discounts element.
     */
    private static final String CURRENT_PLAN_STATUS_NODE = "currentPlanStatusValid";
    private static final String BALANCE_SUFFICIENT_NODE = "balanceSufficient";
    private static final String CONFLICTING_CURRENT_FEATURES_NODE = "conflictingCurrentFeatures";
    private static final String CONFLICTING_FUTURE_FEATURES_NODE = "conflictingFutureFeatureChanges";
    private static final String CONFLICTING_CURRENT_RATEPLAN_NODE = "conflictingCurrentRatePlan";
    private static final String CONFLICTING_FUTURE_RATEPLAN_NODE = "conflictingFutureRatePlan";
    /**
     * Same text as DISCOUNT_DESCRIPTION: prepaid conflict entries and postpaid discounts both
     * carry their text in a description child.
     */
    private static final String CONFLICT_DESCRIPTION = "description";
    private static final String DISCOUNTS_NODE = "discounts";
    private static final String DISCOUNT_DESCRIPTION = "description";
    private static final String DISCOUNT_TYPE = "type";
    private static final String DISCOUNT_AMOUNT = "amount";
    private static final String DISCOUNT_EFF_DATE = "effectiveDate";
    private static final String DISCOUNT_EXP_DATE = "expirationDate";
    /**
     * Container names for the three prepaid promotion groups; each container holds repeated
     * promotion children.
     */
    private static final String PREPAID_ADDED_PROMOTIONS = "addedPromotions";
    private static final String PREPAID_REMOVED_PROMOTIONS = "removedPromotions";
    private static final String PREPAID_RETAINED_PROMOTIONS = "retainedPromotions";
    private static final String PREPAY_PROMOTION_NODE = "promotion";

    //parse this method is used to validate change feature response
    private static XmlParser parse(String webData) throws DataException {
        // Shared by both overloads: it builds the parser over the raw reply and returns it only
        // when the status code reads "S" in any letter case, so callers never read data from a
        // failed reply. Example: a statusCode of "s" passes, while "F", an empty code or a missing
        // statusCode child all throw DataException(-2).
        XmlParser parser = new XmlParser(webData);
        String statusNodepath = STATUS_SUCCESS_PATH;
        NodeList successNodeList = parser.getNodesAt(statusNodepath);
        if (successNodeList == null) {
            // We can't tell whether the service request was successful
            throw new DataException(-2);
        }

        Node returnCodeNode = parser.findChildNode(successNodeList, "statusCode");
        // Stays null when there is no statusCode child; "S".equalsIgnoreCase(null) is false, so
        // that case also falls into the failure branch below.
        String value = null;
        if (returnCodeNode != null) {
            value = parser.getTextChild(returnCodeNode);
        }
        if (!"S".equalsIgnoreCase(value)) {
            // Not successful
            throw new DataException(-2);
        }
        return parser;
    }

    //parse this method is used to get prepaid validate change feature response
    public static void parseValidateChangeFeatures(String webData, ValidateChangeFeaturePrepaidData data)
            throws DataException {

        // Fills the prepaid data object. After the status check, each section is looked up among
        // the nodes at the prepaid area and read only if it is present, so a reply that lacks a
        // section leaves the matching fields of data unchanged. A missing or empty prepaid area
        // skips every section without raising an error.
        XmlParser parser = parse(webData);
        if (parser == null) {
            throw new DataException(-2);
        }

        NodeList featureNodeList = parser.getNodesAt(PREPAID_DATA_AREA);
        if (featureNodeList != null && featureNodeList.getLength() > 0) {

            Node theNode = parser.findChildNode(featureNodeList, CURRENT_PLAN_STATUS_NODE);
            if (theNode != null) {
                // The flag is set only when its node exists, and Utils.isTrue interprets the text;
                // an absent flag keeps whatever value data already held.
                data.setCurrentPlanValid(Utils.isTrue(parser.getTextChild(theNode)));
            }
            theNode = parser.findChildNode(featureNodeList, BALANCE_SUFFICIENT_NODE);
            if (theNode != null) {
                data.setBalanceSufficient(Utils.isTrue(parser.getTextChild(theNode)));
            }

            // Current conflicts hold repeated feature elements, and each one contributes the text
            // of its own nested description child; blank descriptions are dropped. Example: two
            // feature children, one described "X" and one with an empty description, add only "X".
            Node conflictNode = parser.findChildNode(featureNodeList, CONFLICTING_CURRENT_FEATURES_NODE);
            if (conflictNode != null) {
                NodeList conflicts = conflictNode.getChildNodes();
                if (conflicts != null && conflicts.getLength() > 0) {
                    for (int i = 0; i < conflicts.getLength(); i++) {
                        Node feature = conflicts.item(i);
                        // Matching on the local name skips the whitespace text nodes between
                        // elements, whose local name is null, and compares the element name
                        // without any namespace prefix.
                        if (FEATURE_NODE.equals(feature.getLocalName())) {
                            NodeList featureFieldList = feature.getChildNodes();
                            if (featureFieldList != null) {
                                theNode = parser.findChildNode(featureFieldList, CONFLICT_DESCRIPTION);
                                if (theNode != null) {
                                    String desc = parser.getTextChild(theNode);
                                    if (!Utils.isBlank(desc)) {

                                        data.addCurrentConflictingFeature(desc);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Same walk as the current conflicts above, but each description goes to the future
            // list.
            conflictNode = parser.findChildNode(featureNodeList, CONFLICTING_FUTURE_FEATURES_NODE);
            if (conflictNode != null) {
                NodeList conflicts = conflictNode.getChildNodes();
                if (conflicts != null && conflicts.getLength() > 0) {
                    for (int i = 0; i < conflicts.getLength(); i++) {
                        Node feature = conflicts.item(i);
                        if (FEATURE_NODE.equals(feature.getLocalName())) {
                            NodeList featureFieldList = feature.getChildNodes();
                            if (featureFieldList != null) {
                                theNode = parser.findChildNode(featureFieldList, CONFLICT_DESCRIPTION);
                                if (theNode != null) {
                                    String desc = parser.getTextChild(theNode);
                                    if (!Utils.isBlank(desc)) {

                                        data.addFutureConflictingFeature(desc);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // A rate plan conflict is a single element with its description directly beneath it.
            // Unlike the per-feature loops, this adds at most one current and one future rate plan
            // text per call.
            conflictNode = parser.findChildNode(featureNodeList, CONFLICTING_CURRENT_RATEPLAN_NODE);
            if (conflictNode != null) {
                NodeList featureFieldList = conflictNode.getChildNodes();
                if (featureFieldList != null) {
                    theNode = parser.findChildNode(featureFieldList, CONFLICT_DESCRIPTION);
                    if (theNode != null) {
                        String desc = parser.getTextChild(theNode);
                        if (!Utils.isBlank(desc)) {

                            data.addCurrentConflictingRatePlan(desc);
                        }
                    }
                }
            }
            conflictNode = parser.findChildNode(featureNodeList, CONFLICTING_FUTURE_RATEPLAN_NODE);
            if (conflictNode != null) {
                NodeList featureFieldList = conflictNode.getChildNodes();
                if (featureFieldList != null) {
                    theNode = parser.findChildNode(featureFieldList, CONFLICT_DESCRIPTION);
                    if (theNode != null) {
                        String desc = parser.getTextChild(theNode);
                        if (!Utils.isBlank(desc)) {

                            data.addFutureConflictingRatePlan(desc);
                        }
                    }
                }
            }

            // Each promotion child of the added, removed and retained containers becomes a
            // PromotionDiscountData through the shared helper, which reuses this parser. It is
            // then passed, in document order, to addPromotionDiscount of the matching group on
            // data; children with other names are skipped.
            Node promotionDiscountNode = parser.findChildNode(featureNodeList, PREPAID_ADDED_PROMOTIONS);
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
            promotionDiscountNode = parser.findChildNode(featureNodeList, PREPAID_REMOVED_PROMOTIONS);
            if (promotionDiscountNode != null) {
                NodeList promotionNodeList = promotionDiscountNode.getChildNodes();
                if (promotionNodeList != null && promotionNodeList.getLength() > 0) {
                    for (int i = 0; i < promotionNodeList.getLength(); i++) {
                        if (PREPAY_PROMOTION_NODE.equals(promotionNodeList.item(i).getLocalName())) {
                            Node promotionNode = promotionNodeList.item(i);
                            PromotionDiscountData promotion =
                                    PromotionsAndDiscountsHelperParser.parsePromotionsAndDiscounts(parser, promotionNode);
                            data.getRemovedPromotionDiscounts().addPromotionDiscount(promotion);
                        }
                    }
                }
            }

            promotionDiscountNode = parser.findChildNode(featureNodeList, PREPAID_RETAINED_PROMOTIONS);
            if (promotionDiscountNode != null) {
                NodeList promotionNodeList = promotionDiscountNode.getChildNodes();
                if (promotionNodeList != null && promotionNodeList.getLength() > 0) {
                    for (int i = 0; i < promotionNodeList.getLength(); i++) {
                        if (PREPAY_PROMOTION_NODE.equals(promotionNodeList.item(i).getLocalName())) {
                            Node promotionNode = promotionNodeList.item(i);
                            PromotionDiscountData promotion =
                                    PromotionsAndDiscountsHelperParser.parsePromotionsAndDiscounts(parser, promotionNode);
                            data.getRetainedPromotionDiscounts().addPromotionDiscount(promotion);
                        }
                    }
                }
            }
        }
    }


    //parse this method is used to get postpaid validate change feature response
    public static void parseValidateChangeFeatures(String webData, ValidateChangeFeaturePostpaidData data)
            throws DataException {

        // Fills the postpaid data object from the postpaid area after the same status check.
        // Unlike the prepaid path, it reads no flags, no rate plan conflicts and no promotions. It
        // also takes each conflicting feature's text from the feature element itself rather than
        // from a nested description child.
        XmlParser parser = parse(webData);
        if (parser == null) {
            throw new DataException(-2);
        }

        NodeList featureNodeList = parser.getNodesAt(POSTPAID_DATA_AREA);
        if (featureNodeList != null && featureNodeList.getLength() > 0) {


            Node conflictNode = parser.findChildNode(featureNodeList, CONFLICTING_CURRENT_FEATURES_NODE);
            if (conflictNode != null) {
                NodeList conflicts = conflictNode.getChildNodes();
                if (conflicts != null && conflicts.getLength() > 0) {
                    for (int i = 0; i < conflicts.getLength(); i++) {
                        Node feature = conflicts.item(i);
                        if (FEATURE_NODE.equals(feature.getLocalName())) {
                            // Example: a feature element with text "F1" adds "F1", and a feature
                            // element whose text Utils.isBlank reports blank adds nothing.
                            String featureId = parser.getTextChild(feature);
                            if (!Utils.isBlank(featureId)) {
                                data.addCurrentConflictingFeature(featureId);
                            }
                        }
                    }
                }
            }
            // Future conflicts are stored through addPendingConflictingFeature, the postpaid
            // counterpart of the prepaid future list.
            conflictNode = parser.findChildNode(featureNodeList, CONFLICTING_FUTURE_FEATURES_NODE);
            if (conflictNode != null) {
                NodeList conflicts = conflictNode.getChildNodes();
                if (conflicts != null && conflicts.getLength() > 0) {
                    for (int i = 0; i < conflicts.getLength(); i++) {
                        Node feature = conflicts.item(i);
                        if (FEATURE_NODE.equals(feature.getLocalName())) {
                            String featureId = parser.getTextChild(feature);
                            if (!Utils.isBlank(featureId)) {
                                data.addPendingConflictingFeature(featureId);
                            }
                        }

                    }
                }
            }
            // Discounts are found by scanning the same node list that the conflict lookups search.
            // Each discounts node with a child list therefore yields exactly one addDiscount call,
            // even when all of its fields are missing.
            for (int i = 0; i < featureNodeList.getLength(); i++) {
                Node discount = featureNodeList.item(i);
                if (DISCOUNTS_NODE.equals(discount.getLocalName())) {
                    NodeList discountFieldList = discount.getChildNodes();
                    if (discountFieldList != null) {
                        Node theNode;
                        // These defaults apply when a field is absent: empty texts, a zero amount
                        // and null dates. The description and type are also reset to empty
                        // whenever Utils.isBlank reports them blank. Example: a discounts node
                        // holding only an amount yields ("", "", the parsed amount, null, null).
                        String discountDesc = "";
                        String discountType = "";
                        float discountAmount = 0f;
                        Calendar discountEffDate = null;
                        Calendar discountExpDate = null;
                        theNode = parser.findChildNode(discountFieldList, DISCOUNT_DESCRIPTION);
                        if (theNode != null) {
                            discountDesc = parser.getTextChild(theNode);
                        }
                        if (Utils.isBlank(discountDesc)) {
                            discountDesc = "";
                        }

                        theNode = parser.findChildNode(discountFieldList, DISCOUNT_TYPE);
                        if (theNode != null) {
                            discountType = parser.getTextChild(theNode);
                        }
                        if (Utils.isBlank(discountType)) {
                            discountType = "";
                        }

                        theNode = parser.findChildNode(discountFieldList, DISCOUNT_AMOUNT);
                        if (theNode != null) {
                            // Utils.parseFloatValue converts the amount text; when there is no
                            // amount node, the amount stays 0f.
                            discountAmount = Utils.parseFloatValue(parser.getTextChild(theNode));
                        }
                        theNode = parser.findChildNode(discountFieldList, DISCOUNT_EFF_DATE);
                        if (theNode != null) {
                            // Utils.convertXMLSchemaDate converts both dates; a missing node
                            // leaves that date null.
                            discountEffDate = Utils.convertXMLSchemaDate(parser.getTextChild(theNode));
                        }

                        theNode = parser.findChildNode(discountFieldList, DISCOUNT_EXP_DATE);
                        if (theNode != null) {
                            discountExpDate = Utils.convertXMLSchemaDate(parser.getTextChild(theNode));
                        }
                        data.addDiscount(discountDesc, discountType, discountAmount, discountEffDate, discountExpDate);
                    }
                }
            }
        }
    }
}
